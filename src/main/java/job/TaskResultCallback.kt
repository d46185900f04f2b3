package job

/**
 * A callback that the app registers with the SDK for a command's answer, under its CallbackType.
 */
interface TaskResultCallback
