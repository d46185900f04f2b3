package callback

/**
 * The commands whose answer goes back to the app through a callback it registered.
 */
enum class CallbackType {
    GET_TASKS,
}
