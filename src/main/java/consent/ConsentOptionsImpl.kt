package consent

/**
 * Consent options kept with their status and the time it was last updated (0 when it never was);
 * requestUpdate asks for them anew and hands the callback the task that asked.
 */
class ConsentOptionsImpl {
    var status: String = ""
    var updatedAt: Long = 0L

    fun requestUpdate(callback: TaskCallback) {
        callback.run()
    }
}
