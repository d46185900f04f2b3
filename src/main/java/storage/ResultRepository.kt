package storage

/**
 * The results that the jobs of a task's runs reported last, by job type; kept in memory until the
 * SDK's results storage comes in.
 */
class ResultRepository {
    private val results = HashMap<String, Any?>()

    @Synchronized
    fun save(jobType: String, result: Any?) {
        results[jobType] = result
    }

    @Synchronized
    fun get(jobType: String): Any? = results[jobType]
}
