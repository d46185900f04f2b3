/*
 * Constants travel by name, so renaming one changes the text each intent carries.
 */
package app.service

/**
 * The commands that the SDK service runs, sent under EXECUTION_TYPE (by name) in the intents that
 * IntentFactory builds.
 */
enum class IntentAction {
    INITIALISE_SDK,
    SET_CONSENT,
    START_MONITORING,
    UPDATE_CONFIG_JSON,
    SET_APP_VISIBILITY,
    SET_KEY,
    GET_TASKS,
    SCHEDULE_TASK,
}
