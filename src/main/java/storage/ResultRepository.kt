package storage

/**
 * What a task's run keeps for the results it sends, by name; kept in memory until the SDK's
 * results storage comes in.
 */
class ResultRepository {
    private val results = HashMap<String, Any?>()

    @Synchronized
    fun save(name: String, result: Any?) {
        results[name] = result
    }

    // Read by the run's SEND_RESULTS job.
    @Synchronized
    fun get(name: String): Any? = results[name]
}
