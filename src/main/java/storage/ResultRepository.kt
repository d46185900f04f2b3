/*
 * Keeps a map from name to result behind one lock. Saving a name again replaces its value, and
 * reading a name never saved gives null.
 */
package storage

/**
 * What a task's run keeps for the results it sends, by name (its events); the jobs' results go to
 * the SDK's job_result table.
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
