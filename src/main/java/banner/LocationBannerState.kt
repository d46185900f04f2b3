package banner

/**
 * Which location card the coverage map shows: permission missing, background permission missing,
 * or all granted (each with whether location is switched on).
 */
abstract class LocationBannerState
