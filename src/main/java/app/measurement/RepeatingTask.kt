package app.measurement

/**
 * The SDK's device info repository, as SdkComponent names it; no built code makes or reads one.
 */
class RepeatingTask
