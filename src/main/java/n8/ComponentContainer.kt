package n8

/**
 * Three holders merged into one class, told apart by the constructor that made them or the fields
 * set:
 * - the job data that the jobs of one task share (no arguments): primary is a HashMap from task id
 *   to the latency results of the task's latency job, which its upload job reads; and the server
 *   host and IP that the task's first speed result reached, for later jobs;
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

    constructor() {
        primary = HashMap<Long, Any?>()
    }

    constructor(context: Any?, telephonyService: Any?, networkTypeProvider: Any?, deviceSdk: Any?, appInfo: Any?, timeSource: Any?) {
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
        hosts[taskId] = host
    }

    @Synchronized
    fun setIp(ip: String?, taskId: Long) {
        ips[taskId] = ip
    }
}
