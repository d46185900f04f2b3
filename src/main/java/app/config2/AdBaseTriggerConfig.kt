package app.config2

/**
 * One trigger that starts or interrupts a configured task, as the task config lists it: the name
 * of the trigger's condition, such as SCREEN_ON.
 */
typealias AdBaseTriggerConfig = String
