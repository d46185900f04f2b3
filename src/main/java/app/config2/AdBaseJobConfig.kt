package app.config2

/**
 * One job of a configured task, as the task config lists it: the job's name (LATENCY,
 * DOWNLOAD_SPEED, ...), or a JSON array of names for jobs that run as one group.
 */
typealias AdBaseJobConfig = String
