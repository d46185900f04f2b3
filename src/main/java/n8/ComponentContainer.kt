/*
 * Holds shared test state in untyped fields: callers pick the constructor for their role and cast
 * the fields back. The per-task host and IP maps are guarded by this object's monitor through the
 * synchronized accessors. coreResults is guarded by its own lock instead, which addCoreResult and
 * outside readers must both take. All the maps are keyed by task id, and nothing here removes an
 * entry.
 */
package n8

import job.JobResult

/**
 * Three holders merged into one class, told apart by the constructor that made them or the fields
 * set:
 * - the job data that the jobs of one task share (no arguments): primary is a HashMap from task id
 *   to the latency results of the task's latency job, which its upload job reads; the server
 *   host and IP that the task's first speed result reached, for later jobs; and the job results
 *   that the connectivity assistant's recipes read (coreResults), by task id;
 * - the upload test's dependencies: primary is the Context, with the telephony service, the
 *   network type provider, the device SDK, the app info and the time source;
 * - the server-response test's parameters (no arguments, then its own fields set): its config,
 *   location repository, thread stats tagger, thread factory and result and error listeners.
 * Every field is typed Any and cast back at use.
 */
class ComponentContainer {
    @JvmField
    var primary: Any?
    @JvmField
    var telephonyService: Any? = null
    @JvmField
    var networkTypeProvider: Any? = null
    @JvmField
    var deviceSdk: Any? = null
    @JvmField
    var appInfo: Any? = null
    @JvmField
    var timeSource: Any? = null
    @JvmField
    var config: Any? = null
    @JvmField
    var locationRepository: Any? = null
    @JvmField
    var trafficStatTagger: Any? = null
    @JvmField
    var threadFactory: Any? = null
    @JvmField
    var resultListener: Any? = null
    @JvmField
    var errorListener: Any? = null
    private val hosts = HashMap<Long, String?>()
    private val ips = HashMap<Long, String?>()
    // Read under its own lock by the connectivity assistant.
    val coreResults = HashMap<Long, MutableList<JobResult>>()

    constructor() {
        // Only the no-argument constructor creates a map here; every other field starts null until
        // it is set.
        primary = HashMap<Long, Any?>()
    }

    constructor(context: Any?, telephonyService: Any?, networkTypeProvider: Any?, deviceSdk: Any?, appInfo: Any?, timeSource: Any?) {
        // In this role primary holds the context, not a map, so its readers must know which
        // constructor built the object.
        primary = context
        this.telephonyService = telephonyService
        this.networkTypeProvider = networkTypeProvider
        this.deviceSdk = deviceSdk
        this.appInfo = appInfo
        this.timeSource = timeSource
    }

    @Synchronized
    fun getHost(taskId: Long): String? = hosts[taskId]

    @Synchronized
    fun getIp(taskId: Long): String? = ips[taskId]

    @Synchronized
    fun setHost(host: String?, taskId: Long) {
        // A null host is stored as a value, and getHost then returns null, just as for a task
        // never set.
        hosts[taskId] = host
    }

    @Synchronized
    fun setIp(ip: String?, taskId: Long) {
        ips[taskId] = ip
    }

    /** Keeps result as its job's latest in the task's results, in place of an earlier run's. */
    fun addCoreResult(taskId: Long, result: JobResult) {
        synchronized(coreResults) {
            val results = coreResults.getOrPut(taskId) { ArrayList() }
            // Example: a task holding [latency, upload] that receives a new latency result ends up
            // as [upload, latency]. This method keeps one result per job type.
            results.removeAll { it.jobType == result.jobType }
            results.add(result)
        }
    }
}
