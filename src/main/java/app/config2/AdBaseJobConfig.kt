package app.config2

/**
 * One job of a configured task, as the task config lists it.
 */
class AdBaseJobConfig
