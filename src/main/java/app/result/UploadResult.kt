package app.result

/**
 * The upload job's result as the app shows it: the server it sent to, its speed (kbit/s), its
 * samples as the job joined them, and the bytes it sent.
 */
class UploadResult(val serverInfo: String, val speed: Long, val samples: String, val bytesTransferred: Long)
