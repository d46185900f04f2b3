package app.config2

/**
 * One trigger that starts or interrupts a configured task, as the task config lists it: the
 * trigger's name.
 */
typealias AdBaseTriggerConfig = String
