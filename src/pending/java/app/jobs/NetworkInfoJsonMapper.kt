/*
 * Converts a NetworkSnapshotRecord to and from an org.json JSONObject under fixed upper-case keys.
 * Writing goes through toJson. Both serialize and toJsonObject cast their JobResult and call it.
 * It starts from the base class's object for the shared result fields and then adds this record's
 * own. Reading goes through the companion's fromJson, which deSerialize calls. It takes the shared
 * fields from readCommonFields and the rest key by key. Keys written and read must stay paired, so
 * renaming a key on one side only loses that field, or makes reading fail if the field is
 * required.
 */
package app.jobs

import app.config2.ConfigModel
import job.JobResult
import json.getNullableBoolean
import json.getNullableInt
import json.getNullableLong
import json.getNullableString
import json.putNullable
import org.json.JSONObject
import app.result.NetworkSnapshotRecord

/**
 * JSON mapper for [NetworkSnapshotRecord].
 */
class NetworkInfoJsonMapper : BaseJsonMapper() {

    companion object {
        /**
         * Sitting in the companion, this reader can be called without a mapper instance. The
         * mapper's own deSerialize is only a thin wrapper around it.
         */
        fun fromJson(input: JSONObject): NetworkSnapshotRecord {
            val common = readCommonFields(input)
            // The plain getters (getLong, getString, getInt, getBoolean) throw JSONException when
            // a key is absent or cannot be converted, so one such gap fails the whole record.
            // optString, optInt and optLong return an empty string or 0 instead. The nullable
            // fields are read through the getNullable helpers. connection is built only when
            // CONNECTION_ID yields a value, and its start time then falls back to 0 when missing.
            return NetworkSnapshotRecord(
                resultId = common.resultId,
                taskId = common.taskId,
                taskName = common.taskName,
                jobType = common.jobType,
                dataEndpoint = common.dataEndpoint,
                timeOfResult = common.timeOfResult,
                appVrsCode = input.getLong("APP_VRS_CODE"),
                dcVrsCode = input.getString("DC_VRS_CODE"),
                dbVrsCode = input.getInt("DB_VRS_CODE"),
                androidVrs = input.getString("ANDROID_VRS"),
                androidSdk = input.getInt("ANDROID_SDK"),
                androidSdkFull = input.getNullableInt("ANDROID_SDK_FULL"),
                clientVrsCode = input.getLong("CLIENT_VRS_CODE"),
                cohortId = input.getString("COHORT_ID"),
                reportConfigRevision = input.getInt("REPORT_CONFIG_REVISION"),
                reportConfigId = input.getInt("REPORT_CONFIG_ID"),
                configHash = input.getString("CONFIG_HASH"),
                networkRoaming = input.getBoolean("NETWORK_ROAMING"),
                hasReadPhoneState = input.getBoolean("HAS_READ_PHONE_STATE"),
                hasReadBasicPhoneState = input.getBoolean("HAS_READ_BASIC_PHONE_STATE"),
                hasCoarseLocation = input.getBoolean("HAS_COARSE_LOCATION"),
                hasFineLocation = input.getBoolean("HAS_FINE_LOCATION"),
                hasAccessBackgroundLocation = input.getBoolean("HAS_ACCESS_BACKGROUND_LOCATION"),
                hasAccessWifiState = input.getBoolean("HAS_ACCESS_WIFI_STATE"),
                hasAccessNetworkState = input.getBoolean("HAS_ACCESS_NETWORK_STATE"),
                hasReceiveBootCompleted = input.getBoolean("HAS_RECEIVE_BOOT_COMPLETED"),
                hasIgnoreBatteryOptimizations = input.getBoolean("HAS_IGNORE_BATTERY_OPTIMIZATIONS"),
                kotlinVersion = input.optString("KOTLIN_VERSION"),
                androidMinSdk = input.optInt("ANDROID_MIN_SDK"),
                appStandbyBucket = input.optInt("APP_STANDBY_BUCKET"),
                sdkDataUsageInfo = input.getNullableString("SDK_DATA_USAGE_INFO"),
                connection = input.getNullableString("CONNECTION_ID")?.let { id ->
                    ConfigModel(connectionId = id, connectionStartTime = input.optLong("CONNECTION_START_TIME"))
                },
                accessPointName = input.getNullableString("ACCESS_POINT_NAME"),
                simCarrierId = input.getNullableInt("SIM_CARRIER_ID"),
                media3Version = input.getNullableString("MEDIA3_VERSION"),
                media3DashAvailable = input.getNullableBoolean("MEDIA3_DASH_AVAILABLE"),
                media3HlsAvailable = input.getNullableBoolean("MEDIA3_HLS_AVAILABLE"),
                lastPublicIps = input.getNullableString("LAST_PUBLIC_IPS"),
                wfSsid = input.getNullableString("WF_SSID"),
                wfBssid = input.getNullableString("WF_BSSID"),
                lastWfSsid = input.getNullableString("LAST_WF_SSID"),
                lastWfBssid = input.getNullableString("LAST_WF_BSSID"),
                lastWfBssidTimestamp = input.getNullableLong("LAST_WF_BSSID_TIMESTAMP"),
                connectionType = input.getNullableInt("CONNECTION_TYPE"),
                locTime = input.getNullableLong("LOC_TIME"),
                dnsServers = input.getNullableString("DNS_SERVERS"),
                simCarrierName = input.getNullableString("SIM_CARRIER_NAME"),
                ncCapabilities = input.getNullableString("NC_CAPABILITIES"),
                phoneCount = input.getNullableInt("PHONE_COUNT"),
                ssState = input.getNullableInt("SS_STATE"),
                dataState = input.getNullableInt("DATA_STATE"),
                isActiveNetworkMetered = input.getNullableBoolean("IS_ACTIVE_NETWORK_METERED"),
                isPowerSaveMode = input.getNullableBoolean("IS_POWER_SAVE_MODE"),
                restrictBackgroundStatus = input.getNullableInt("RESTRICT_BACKGROUND_STATUS"),
            )
        }
    }
    /**
     * Any JobResult that is not a NetworkSnapshotRecord makes this cast throw ClassCastException
     * rather than return null.
     */
    override fun serialize(input: JobResult): JSONObject {
        return toJson(input as NetworkSnapshotRecord)
    }
    /**
     * Any JSONException that fromJson raises for a missing required key reaches the caller
     * unchanged.
     */
    override fun deSerialize(obj: JSONObject): NetworkSnapshotRecord {
        return fromJson(obj)
    }
    /**
     * This gives the same object as serialize, since both cast and call toJson.
     */
    override fun toJsonObject(jobResult: JobResult): JSONObject {
        return toJson(jobResult as NetworkSnapshotRecord)
    }
    fun toJson(input: NetworkSnapshotRecord): JSONObject {
        // The call must go to super: calling the overridden toJsonObject here would call toJson
        // again and recurse without end. The base object carries the shared result fields that
        // readCommonFields reads back.
        val obj = super.toJsonObject(input)
        // These keys are read back with required getters, so each must be written for fromJson to
        // succeed.
        obj.put("COHORT_ID", input.cohortId)
        obj.put("APP_VRS_CODE", input.appVrsCode)
        obj.put("DC_VRS_CODE", input.dcVrsCode)
        obj.put("DB_VRS_CODE", input.dbVrsCode)
        obj.put("ANDROID_VRS", input.androidVrs)
        obj.put("ANDROID_SDK", input.androidSdk)
        // putNullable is used here because the reader takes this key through getNullableInt, so a
        // null SDK value is expected on the way back.
        obj.putNullable("ANDROID_SDK_FULL", input.androidSdkFull)
        obj.put("CLIENT_VRS_CODE", input.clientVrsCode)
        obj.put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
        obj.put("REPORT_CONFIG_ID", input.reportConfigId)
        obj.put("CONFIG_HASH", input.configHash)
        obj.put("NETWORK_ROAMING", input.networkRoaming)
        obj.put("HAS_READ_PHONE_STATE", input.hasReadPhoneState)
        obj.put("HAS_READ_BASIC_PHONE_STATE", input.hasReadBasicPhoneState)
        obj.put("HAS_FINE_LOCATION", input.hasFineLocation)
        obj.put("HAS_COARSE_LOCATION", input.hasCoarseLocation)
        obj.put("HAS_ACCESS_BACKGROUND_LOCATION", input.hasAccessBackgroundLocation)
        obj.put("HAS_ACCESS_WIFI_STATE", input.hasAccessWifiState)
        obj.put("HAS_ACCESS_NETWORK_STATE", input.hasAccessNetworkState)
        obj.put("HAS_RECEIVE_BOOT_COMPLETED", input.hasReceiveBootCompleted)
        obj.put("HAS_IGNORE_BATTERY_OPTIMIZATIONS", input.hasIgnoreBatteryOptimizations)
        // These three are read with optString and optInt, so a missing key comes back as an empty
        // string or 0 rather than failing the record.
        obj.put("KOTLIN_VERSION", input.kotlinVersion)
        obj.put("ANDROID_MIN_SDK", input.androidMinSdk)
        obj.put("APP_STANDBY_BUCKET", input.appStandbyBucket)
        // In org.json, put with a null value removes the key instead of storing a null. A null
        // here therefore leaves the key out, which the reader's getNullableString takes.
        obj.put("SDK_DATA_USAGE_INFO", input.sdkDataUsageInfo)
        val connection = input.connection
        // Both connection keys come from the one ConfigModel, so when connection is null both
        // calls get null. On reading, the start time is only looked at once CONNECTION_ID gives a
        // value.
        obj.putNullable("CONNECTION_ID", connection?.connectionId)
        obj.putNullable("CONNECTION_START_TIME", connection?.connectionStartTime)
        obj.putNullable("ACCESS_POINT_NAME", input.accessPointName)
        obj.putNullable("SIM_CARRIER_ID", input.simCarrierId)
        obj.putNullable("MEDIA3_VERSION", input.media3Version)
        obj.putNullable("MEDIA3_DASH_AVAILABLE", input.media3DashAvailable)
        obj.putNullable("MEDIA3_HLS_AVAILABLE", input.media3HlsAvailable)
        obj.putNullable("LAST_PUBLIC_IPS", input.lastPublicIps)
        obj.putNullable("WF_SSID", input.wfSsid)
        obj.putNullable("WF_BSSID", input.wfBssid)
        obj.putNullable("LAST_WF_SSID", input.lastWfSsid)
        obj.putNullable("LAST_WF_BSSID", input.lastWfBssid)
        obj.putNullable("LAST_WF_BSSID_TIMESTAMP", input.lastWfBssidTimestamp)
        obj.putNullable("CONNECTION_TYPE", input.connectionType)
        obj.putNullable("LOC_TIME", input.locTime)
        obj.putNullable("DNS_SERVERS", input.dnsServers)
        obj.putNullable("SIM_CARRIER_NAME", input.simCarrierName)
        obj.putNullable("NC_CAPABILITIES", input.ncCapabilities)
        obj.putNullable("PHONE_COUNT", input.phoneCount)
        obj.putNullable("SS_STATE", input.ssState)
        obj.putNullable("DATA_STATE", input.dataState)
        obj.putNullable("IS_ACTIVE_NETWORK_METERED", input.isActiveNetworkMetered)
        obj.putNullable("IS_POWER_SAVE_MODE", input.isPowerSaveMode)
        obj.putNullable("RESTRICT_BACKGROUND_STATUS", input.restrictBackgroundStatus)
        // The same object is returned to serialize or toJsonObject, which hand it on unchanged.
        return obj
    }

}
