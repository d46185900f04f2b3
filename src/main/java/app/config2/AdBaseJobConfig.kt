package app.config2

/**
 * One job of a configured task, as the task config lists it: the job's name (its type, such as
 * LATENCY), or a JSON array of such names for jobs run together.
 */
typealias AdBaseJobConfig = String
