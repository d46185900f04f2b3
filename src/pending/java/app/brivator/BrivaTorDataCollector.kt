/*
 * Builds a JSON string of 5G service-state details for a background config. It uses a
 * FiveGStateExtractor fed with the phone's current service state and the config's carrier name.
 * The extractor is created once from the tracker's parts and is updated on each call before its
 * values are read. When deviceSdk.isAtLeastQ() is false, or when no value gets written, the method
 * returns its initial serviceState value instead of JSON.
 */
package app.brivator

import app.config2.BackgroundConfig
import app.fiveg.FiveGStateExtractor
import app.network.monitor.ConnectionTracker
import app.sdk2.DeviceSdk
import org.json.JSONException
import org.json.JSONObject
import telephony.listener.PhoneStateRepository

internal class BrivaTorDataCollector(
    fiveGExtractorFactory: ConnectionTracker,
    private val deviceSdk: DeviceSdk,
    private val phoneStateRepository: PhoneStateRepository
) {
    private val fiveGStateExtractor = FiveGStateExtractor(fiveGExtractorFactory.stateEvents, fiveGExtractorFactory.cache, fiveGExtractorFactory.graph, fiveGExtractorFactory.lock)
    fun collectFiveGDataJson(backgroundConfig: BackgroundConfig): String {
        val serviceState = ""
        if (!deviceSdk.isAtLeastQ()) {
            return serviceState
        }
        // update must run before the reads below, because they take the extractor's fields as
        // update left them.
        fiveGStateExtractor.update(phoneStateRepository.serviceState, backgroundConfig.carrierName)
        return JSONObject().also { jsonObject ->
            try {
                // No signal strength values are filled in, so this section stays empty.
                val signalStrengthSection = JSONObject()
                val serviceStateSection = JSONObject()
                // In org.json a null value removes the key instead of adding it, so null fields
                // leave this section smaller or empty. A JSONException stops the remaining puts
                // but keeps the earlier ones.
                try {
                    serviceStateSection.put("nrState", fiveGStateExtractor.nrState)
                    serviceStateSection.put("experimentalNrState", fiveGStateExtractor.experimentalNrState)
                    serviceStateSection.put("nrBearer", fiveGStateExtractor.nrBearer)
                    serviceStateSection.put("nrFrequencyRange", fiveGStateExtractor.nrFrequencyRange)
                } catch (ignored: JSONException) {
                }
                if (serviceStateSection.length() > 0) {
                    jsonObject.put("ServiceState", serviceStateSection)
                }
                if (signalStrengthSection.length() > 0) {
                    jsonObject.put("SignalStrength", signalStrengthSection)
                }
            } catch (ignored: JSONException) {
            }
        }.let { jsonObject ->
            if (jsonObject.length() != 0) {
                jsonObject.toString()
            } else {
                serviceState
            }
        }
    }

    /**
     * Equality and hashCode both use phoneStateRepository, fiveGStateExtractor and deviceSdk.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o?.javaClass != BrivaTorDataCollector::class.java) return false
        val that = o as BrivaTorDataCollector
        return this.phoneStateRepository == that.phoneStateRepository && this.fiveGStateExtractor == that.fiveGStateExtractor && this.deviceSdk == that.deviceSdk
    }

    override fun hashCode(): Int {
        var result = phoneStateRepository.hashCode()
        result = 31 * result + fiveGStateExtractor.hashCode()
        result = 31 * result + deviceSdk.hashCode()
        return result
    }
}
