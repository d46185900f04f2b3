package feature

/**
 * The crash-reporting feature's settings, handed to the crash reporter; it reads none of them
 * while it sends through the Sentry that the app has set up.
 */
class FeatureInfo
