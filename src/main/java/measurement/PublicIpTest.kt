/*
 * Fetches this device's public address for a task. After the start event, it reads the endpoint
 * from the task's background config and makes one request through a new ServiceHolder. It then
 * marks the job finished and passes a PublicIpResult with the address to the listener.
 */
package measurement

import app.di.ThreadRegistry
import app.network.ServiceHolder
import app.result.PublicIpResult
import app.sensing.DeviceHelper

/**
 * The public-IP job (PUBLIC_IP): asks the config's public-IP service (BackgroundConfig's
 * publicIpEndpoint) over HTTPS and gives the address it answers as text; the address is null when
 * no answer came.
 */
class PublicIpTest(
    dateTimeRepository: DeviceHelper,
    taskName: String
) : BaseTestTask(dateTimeRepository, taskName) {

    override fun getTestType(): String = "PUBLIC_IP"

    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
        startTest("START", emptyArray())
        val endpoint = getRequest().task!!.configRepository.config.measurementConfig.backgroundConfig.publicIpEndpoint
        // Surrounding whitespace is trimmed, and a blank answer becomes null just like no answer:
        // "  " gives null, the same as a failed request.
        val publicIp = ServiceHolder(ThreadRegistry()).getRequest(endpoint, HashMap())?.trim()?.ifEmpty { null }
        markFinished(scheduledTimeMs)
        getListener()?.onComplete(
            getTestType(),
            PublicIpResult(0L, taskId, System.currentTimeMillis(), taskName, getTestType(), dataEndpoint, publicIp)
        )
    }
}
