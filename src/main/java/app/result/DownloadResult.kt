package app.result

/**
 * The download job's result as the app shows it: its speed (kbit/s), its samples as the job
 * joined them, and the bytes it received.
 */
class DownloadResult(val speed: Long, val samples: String, val bytesTransferred: Long)
