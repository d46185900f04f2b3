/*
 * Flattens collected device and network records into upload payloads. A TelemetryMapper instance,
 * fixed by its mode, turns a ResultItem or a BundleResult2 into a HashMap keyed by upper-case
 * names, or turns a ConfigInput into a JSONObject. The ResultItem path hands groups of keys to the
 * @JvmStatic writers in the companion object; each writer puts a fixed key set for one nullable
 * sub-object into the map it is given. Every permission grant value passes through the injected
 * permissionUploadMapper before it is stored. Boolean values are stored as 1 or 0, and a null
 * Boolean stays null. The instance holds no mutable state, so each transform call builds a fresh
 * map or JSON object.
 */
package app.telemetry

import insets.EdgeToEdgeHelper
import android.content.pm.PackageManager
import android.os.Build
import app.config2.ConfigInput
import app.jobs.Transformer
import app.result.BundleResult
import app.result.BundleResult2
import app.result.DatabaseHelper
import app.result.LightSensorInfo
import app.result.Logger2
import app.config2.PublicIpInfo
import app.result.ResultItem
import app.result.Schedule
import app.result.SessionTimer
import app.result.SimInfo
import app.result.TrafficDelta
import app.result.DeviceStorage
import org.json.JSONException
import org.json.JSONObject
import helpers.MapHelper

/**
 * permissionUploadMapper turns one permission grant result into the value uploaded for it. mode
 * picks the branch in transform: 0 for ResultItem, 1 for BundleResult2, and any other value for
 * ConfigInput. Both are fixed at construction. With the secondary constructor,
 * PackageManager.PERMISSION_GRANTED (0) becomes 1, PERMISSION_DENIED (-1) becomes 0, and any other
 * int becomes -1. The JSON branch casts each permission result to Number, so a custom mapper must
 * return a number there or transform throws.
 */
class TelemetryMapper(
  val permissionUploadMapper: Transformer,
  val mode: Int,
) : Transformer {
  // The factories give the mode only: each permission's grant result is then uploaded as 1
  // (granted), 0 (denied) or -1 (not known).
  constructor(mode: Int) : this(Transformer { when (it) { PackageManager.PERMISSION_GRANTED -> 1; PackageManager.PERMISSION_DENIED -> 0; else -> -1 } }, mode)

  // The mode selects which input type this instance maps.
  override fun transform(data: Any): Any? =
    when (mode) {
      // Each branch starts with an unchecked cast of data. Passing an object of the wrong type for
      // the mode fails with ClassCastException before any key is written.
      0 -> mapResultItem(data)
      1 -> {
        // The fields up to TIME are assigned directly, so their keys exist in the map even when
        // the record value is null, because HashMap accepts null values. The later fields are
        // handed to MapHelper.putValue instead.
        val record = data as BundleResult2
        val dataMap = hashMapOf<String, Any?>()
        dataMap["_id"] = record.id
        dataMap["NAME"] = record.name
        dataMap["COHORT_ID"] = record.cohortId
        dataMap["APP_VRS_CODE"] = record.appVrsCode
        dataMap["DC_VRS_CODE"] = record.dcVrsCode
        dataMap["DB_VRS_CODE"] = record.dbVrsCode
        dataMap["ANDROID_VRS"] = record.androidVrs
        dataMap["ANDROID_SDK"] = record.androidSdk
        // ANDROID_SDK_FULL goes through MapHelper.putValue, unlike the directly assigned fields
        // around it, so a missing value is handled by the helper.
        MapHelper.putValue(dataMap, "ANDROID_SDK_FULL", record.androidSdkFull)
        dataMap["CLIENT_VRS_CODE"] = record.clientVrsCode
        dataMap["REPORT_CONFIG_REVISION"] = record.reportConfigRevision
        dataMap["REPORT_CONFIG_ID"] = record.reportConfigId
        dataMap["CONFIG_HASH"] = record.configHash
        dataMap["TIME"] = record.time
        // isNetworkRoaming is a non-null Boolean, so this key always holds 1 or 0.
        dataMap["NETWORK_ROAMING"] = if (record.isNetworkRoaming) 1 else 0

        // Permissions:
        dataMap["PM_READ_PHONE_STATE"] = permissionUploadMapper.transform(record.readPhoneState)
        // In this branch each permission value is stored exactly as the mapper returns it, with no
        // cast. With the secondary constructor these are the Ints 1, 0 or -1.
        dataMap["PM_READ_BASIC_PHONE_STATE"] = permissionUploadMapper.transform(record.readBasicPhoneState)
        dataMap["PM_ACCESS_FINE_LOCATION"] = permissionUploadMapper.transform(record.accessFineLocation)
        dataMap["PM_ACCESS_COARSE_LOCATION"] = permissionUploadMapper.transform(record.accessCoarseLocation)
        dataMap["PM_ACCESS_BACKGROUND_LOCATION"] = permissionUploadMapper.transform(record.accessBackgroundLocation)
        dataMap["PM_ACCESS_WIFI_STATE"] = permissionUploadMapper.transform(record.accessWifiState)
        dataMap["PM_ACCESS_NETWORK_STATE"] = permissionUploadMapper.transform(record.accessNetworkState)
        dataMap["PM_RECEIVE_BOOT_COMPLETED"] = permissionUploadMapper.transform(record.receiveBootCompleted)
        dataMap["PM_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"] =
          permissionUploadMapper.transform(record.requestIgnoreBatteryOptimizations)

        MapHelper.putValue(dataMap, "KOTLIN_VERSION", record.kotlinVersion)
        MapHelper.putValue(dataMap, "ANDROID_MIN_SDK", record.androidMinSdk)
        MapHelper.putValue(dataMap, "APP_STANDBY_BUCKET", record.appStandbyBucket)
        MapHelper.putValue(dataMap, "SDK_DATA_USAGE_INFO", record.sdkDataUsageInfo)
        // connection is read once, so the id and the start time come from the same object. When
        // connection is null, null is passed for both keys. These are the same key names that
        // putConnectionInfo writes for ResultItem.
        val connection = record.connection
        MapHelper.putValue(dataMap, "CONNECTION_ID", connection?.id)
        MapHelper.putValue(dataMap, "CONNECTION_START_TIME", connection?.startTime)
        MapHelper.putValue(dataMap, "ACCESS_POINT_NAME", record.accessPointName)
        MapHelper.putValue(dataMap, "SIM_CARRIER_ID", record.simCarrierId)
        val media3Version = record.media3Version
        // MEDIA3_VERSION is assigned directly, and only when the string is neither null nor empty.
        // An empty version string therefore leaves the key out of the map entirely.
        if (!media3Version.isNullOrEmpty()) {
          dataMap["MEDIA3_VERSION"] = media3Version
        }
        // The nullable flags are converted with asInt under a safe call. A missing flag reaches
        // putValue as null instead of being turned into 0.
        MapHelper.putValue(dataMap, "MEDIA3_DASH_AVAILABLE", record.media3DashAvailable?.asInt())
        MapHelper.putValue(dataMap, "MEDIA3_HLS_AVAILABLE", record.media3HlsAvailable?.asInt())
        MapHelper.putValue(dataMap, "LAST_PUBLIC_IPS", record.lastPublicIps)
        // The WF_ and LAST_WF_ keys here use the same names that the wifi group writes in
        // mapResultItem.
        MapHelper.putValue(dataMap, "WF_SSID", record.wifiSsid)
        MapHelper.putValue(dataMap, "WF_BSSID", record.wifiBssid)
        MapHelper.putValue(dataMap, "LAST_WF_SSID", record.lastWifiSsid)
        MapHelper.putValue(dataMap, "LAST_WF_BSSID", record.lastWifiBssid)
        MapHelper.putValue(dataMap, "LAST_WF_BSSID_TIMESTAMP", record.lastWifiBssidTimestamp)
        MapHelper.putValue(dataMap, "CONNECTION_TYPE", record.connectionType)
        // LOC_TIME is taken from record.locationTime without the coordinate check that
        // mapResultItem applies to its location block.
        MapHelper.putValue(dataMap, "LOC_TIME", record.locationTime)
        MapHelper.putValue(dataMap, "DNS_SERVERS", record.dnsServers)
        MapHelper.putValue(dataMap, "SIM_CARRIER_NAME", record.simCarrierName)
        MapHelper.putValue(dataMap, "NC_CAPABILITIES", record.networkCapabilities)
        MapHelper.putValue(dataMap, "PHONE_COUNT", record.phoneCount)
        MapHelper.putValue(dataMap, "SS_STATE", record.serviceState)
        MapHelper.putValue(dataMap, "DATA_STATE", record.dataState)
        MapHelper.putValue(dataMap, "IS_ACTIVE_NETWORK_METERED", record.isActiveNetworkMetered?.asInt())
        MapHelper.putValue(dataMap, "IS_POWER_SAVE_MODE", record.isPowerSaveMode?.asInt())
        MapHelper.putValue(dataMap, "RESTRICT_BACKGROUND_STATUS", record.restrictBackgroundStatus)
        // For modes 0 and 1 the result is the HashMap itself, not a JSON object.
        dataMap
      }
      else -> {
        // Any mode other than 0 or 1 lands here, so a value such as 2 or -1 also requires a
        // ConfigInput.
        val config = data as ConfigInput
        val json = JSONObject()
        // MODEL and MANUFACTURER are read from android.os.Build when transform runs, not from
        // config.
        json.put("MODEL", Build.MODEL)
        json.put("MANUFACTURER", Build.MANUFACTURER)
        json.put("TOS_APP_VERSION_CODE", config.appVersionCode)
        json.put("PHONE_TYPE", config.phoneType)
        json.put("TOS_TIME", config.time)
        // Nullable config fields go through EdgeToEdgeHelper.putOptional, while the other fields
        // use JSONObject.put directly.
        EdgeToEdgeHelper.putOptional(json, "APP_LAST_PUT_IN_FOREGROUND_TIME", config.appLastForegroundTime)
        EdgeToEdgeHelper.putOptional(json, "APP_LAST_PUT_IN_BACKGROUND_TIME", config.appLastBackgroundTime)
        EdgeToEdgeHelper.putOptional(json, "SDK_LAST_INITIALISATION_TIME", config.sdkLastInitialisationTime)
        json.put("CLIENT_CODE", config.clientCode)
        json.put("DEVICE_ID_TIME", config.deviceIdTime)
        json.put("PACKAGE_NAME", config.packageName)
        val installedSdkPackages = config.installedSdkPackages
        // INSTALLED_SDK_PACKAGES stores the toString() text of the value, not a JSON array.
        // INSTALLED_SDKS carries its size, and both come from the same local read.
        json.put("INSTALLED_SDK_PACKAGES", installedSdkPackages.toString())
        json.put("INSTALLED_SDKS", installedSdkPackages.size)
        json.put("ANDROID_TARGET_SDK", config.androidTargetSdk)
        EdgeToEdgeHelper.putOptional(json, "MANUFACTURER_CODE", config.manufacturerCode)
        EdgeToEdgeHelper.putOptional(json, "TOS_NETWORK_ID", config.networkId)
        EdgeToEdgeHelper.putOptional(json, "TOS_NETWORK_ID_SIM", config.networkIdSim)
        EdgeToEdgeHelper.putOptional(json, "TYPE_ALLOCATION_CODE", config.typeAllocationCode)

        // Permissions:
        json.put("PM_READ_PHONE_STATE", (permissionUploadMapper.transform(config.readPhoneState) as Number).toInt())
        // Unlike the map branches, each permission result is cast to Number and reduced with
        // toInt, so the JSON gets plain ints. A null or non-numeric mapper result throws at the
        // cast.
        json.put(
          "PM_READ_BASIC_PHONE_STATE",
          (permissionUploadMapper.transform(config.readBasicPhoneState) as Number).toInt()
        )
        json.put(
          "PM_ACCESS_FINE_LOCATION",
          (permissionUploadMapper.transform(config.accessFineLocation) as Number).toInt()
        )
        json.put(
          "PM_ACCESS_COARSE_LOCATION",
          (permissionUploadMapper.transform(config.accessCoarseLocation) as Number).toInt()
        )
        json.put(
          "PM_ACCESS_BACKGROUND_LOCATION",
          (permissionUploadMapper.transform(config.accessBackgroundLocation) as Number).toInt()
        )
        json.put(
          "PM_ACCESS_WIFI_STATE",
          (permissionUploadMapper.transform(config.accessWifiState) as Number).toInt()
        )
        json.put(
          "PM_ACCESS_NETWORK_STATE",
          (permissionUploadMapper.transform(config.accessNetworkState) as Number).toInt()
        )
        json.put(
          "PM_RECEIVE_BOOT_COMPLETED",
          (permissionUploadMapper.transform(config.receiveBootCompleted) as Number).toInt()
        )
        json.put(
          "PM_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
          (permissionUploadMapper.transform(config.requestIgnoreBatteryOptimizations) as Number).toInt()
        )

        // These three flags are non-null Booleans, so each key always holds 1 or 0.
        json.put("IS_CORE_ENABLED", if (config.isCoreEnabled) 1 else 0)
        json.put("IS_SPEED_CELL_ENABLED", if (config.isSpeedCellEnabled) 1 else 0)
        json.put("IS_SPEED_WIFI_ENABLED", if (config.isSpeedWifiEnabled) 1 else 0)
        json.put("TOS_GOOGLE_PLAY_SERVICES_VERSION", config.googlePlayServicesVersion)
        EdgeToEdgeHelper.putOptional(json, "TOS_SB_NETWORK_ID", config.subscriptionNetworkId)
        EdgeToEdgeHelper.putOptional(json, "TOS_NETWORK_NAME", config.networkName)
        EdgeToEdgeHelper.putOptional(json, "TOS_NETWORK_NAME_SIM", config.networkNameSim)
        // Latitude and longitude are each written on their own here, with no check that both are
        // present, unlike the location block in mapResultItem.
        EdgeToEdgeHelper.putOptional(json, "TOS_LATITUDE", config.latitude)
        EdgeToEdgeHelper.putOptional(json, "TOS_LONGITUDE", config.longitude)
        EdgeToEdgeHelper.putOptional(json, "PHONE_COUNT", config.phoneCount)
        // SDK_GENERATION and SDK_PROCESS are constants written on every call, whatever config
        // holds.
        json.put("SDK_GENERATION", 4)
        EdgeToEdgeHelper.putOptional(json, "SOC_MANUFACTURER", config.socManufacturer)
        EdgeToEdgeHelper.putOptional(json, "SOC_MODEL", config.socModel)
        EdgeToEdgeHelper.putOptional(json, "SKU", config.sku)
        EdgeToEdgeHelper.putOptional(json, "ODM_SKU", config.odmSku)
        // TAGS and HARDWARE are read from Build, like MODEL, but go through putOptional.
        EdgeToEdgeHelper.putOptional(json, "TAGS", Build.TAGS)
        EdgeToEdgeHelper.putOptional(json, "DEVICE_RAM_TOTAL_BYTES", config.ramTotalBytes)
        EdgeToEdgeHelper.putOptional(json, "DEVICE_STORAGE_TOTAL_BYTES", config.storageTotalBytes)
        EdgeToEdgeHelper.putOptional(json, "DEVICE_LANGUAGE", config.deviceLanguage)
        EdgeToEdgeHelper.putOptional(json, "DEVICE_COUNTRY_CODE", config.deviceCountryCode)
        EdgeToEdgeHelper.putOptional(json, "DEVICE_USER_AGENT", config.deviceUserAgent)
        EdgeToEdgeHelper.putOptional(json, "SCREEN_WIDTH_LANDSCAPE", config.screenWidthLandscape)
        EdgeToEdgeHelper.putOptional(json, "SCREEN_HEIGHT_LANDSCAPE", config.screenHeightLandscape)
        EdgeToEdgeHelper.putOptional(json, "HARDWARE", Build.HARDWARE)
        json.put("SDK_PROCESS", 0)
        EdgeToEdgeHelper.putOptional(json, "REGISTRATION_KEY", config.registrationKey)

        // METADATA is only written when at least one of the two JSON blobs could be parsed.
        val applicationMetadata = config.applicationMetadata
        val sdkMetadata = config.sdkMetadata
        val metadata = JSONObject()
        var hasMetadata = false
        // A null or blank string is skipped before any parse is tried. A JSONException from
        // JSONObject(String) is caught and ignored, so a malformed blob only drops its own key.
        // Example: an application value of {"a":1} with an sdk value of oops gives METADATA as the
        // text {"application":{"a":1}}.
        if (!applicationMetadata.isNullOrBlank()) {
          try {
            metadata.put("application", JSONObject(applicationMetadata))
            hasMetadata = true
          } catch (e: JSONException) {
          }
        }
        if (!sdkMetadata.isNullOrBlank()) {
          try {
            metadata.put("sdk", JSONObject(sdkMetadata))
            hasMetadata = true
          } catch (e: JSONException) {
          }
        }
        if (hasMetadata) {
          // METADATA is stored with toString, so the receiver gets JSON text nested as a string
          // value, not a nested object.
          json.put("METADATA", metadata.toString())
        }
        // SDK_PACKAGE_NAME is a fixed literal, the same on every call and independent of config.
        EdgeToEdgeHelper.putOptionalString(json, "SDK_PACKAGE_NAME", "com.opensignal.sdk")
        EdgeToEdgeHelper.putOptional(json, "TIMEZONE_OFFSET_MS", config.timezoneOffsetMs)
        EdgeToEdgeHelper.putOptionalString(json, "TIMEZONE_ID", config.timezoneId)
        // The JSONObject is returned as it is, and turning it into text is left to the caller.
        json
      }
    }

  /**
   * Builds the upload map for one ResultItem. It first copies the header fields directly, then
   * walks each nullable sub-object in a fixed order, writing its keys through MapHelper.putValue
   * or a companion writer. Most groups are always written, with null passed for every key when the
   * sub-object is missing. Permissions, location and location settings are instead skipped as a
   * whole when absent, so their keys never reach the map. Each call creates a new HashMap and
   * returns it as Any to fit transform.
   */
  private fun mapResultItem(data: Any): Any {
    val result = data as ResultItem
    val dataMap = hashMapOf<String, Any?>()
    // Header keys are assigned directly, so each of them exists in the map even when its value is
    // null.
    dataMap["_id"] = result.id
    dataMap["TIME"] = result.time
    dataMap["NAME"] = result.name
    dataMap["ANDROID_SDK"] = result.androidSdk
    MapHelper.putValue(dataMap, "ANDROID_SDK_FULL", result.androidSdkFull)
    MapHelper.putValue(dataMap, "ANDROID_VRS", result.androidVrs)
    // appVrsCode is read once and stored under both APP_VRS_CODE and CLIENT_VRS_CODE.
    val appVersionCode = result.appVrsCode
    dataMap["APP_VRS_CODE"] = appVersionCode
    dataMap["CLIENT_VRS_CODE"] = appVersionCode
    dataMap["APP_VRS_CODE"] = appVersionCode
    dataMap["DC_VRS_CODE"] = result.dcVrsCode
    dataMap["DB_VRS_CODE"] = result.dbVrsCode
    dataMap["REPORT_CONFIG_REVISION"] = result.reportConfigRevision
    dataMap["REPORT_CONFIG_ID"] = result.reportConfigId
    dataMap["CONFIG_HASH"] = result.configHash
    dataMap["COHORT_ID"] = result.cohortId
    dataMap["NETWORK_CONNECTION_TYPE"] = result.networkConnectionType
    MapHelper.putValue(dataMap, "CELLS_INFO", result.cellsInfo)

    // Each group is read once into a local, so the keys below need only one safe call each. A null
    // group passes null for every one of its keys.
    val networkSettings = result.networkSettings
    MapHelper.putValue(dataMap, "DATA_ENABLED", networkSettings?.dataEnabled?.asInt())
    MapHelper.putValue(dataMap, "PREFERRED_NETWORK_MODE", networkSettings?.preferredNetworkMode)
    MapHelper.putValue(dataMap, "ADAPTIVE_CONNECTIVITY_ENABLED", networkSettings?.adaptiveConnectivityEnabled?.asInt())
    MapHelper.putValue(dataMap, "IS_AIRPLANE_MODE_ON", networkSettings?.isAirplaneModeOn?.asInt())
    MapHelper.putValue(dataMap, "IS_TETHERING", networkSettings?.isTethering?.asInt())

    // The service state keys carry the SS_ prefix, except NETWORK_REGISTRATION_INFO, which comes
    // from the same object.
    val serviceState = result.serviceState
    MapHelper.putValue(dataMap, "SS_IS_MANUAL", serviceState?.isManual?.asInt())
    MapHelper.putValue(dataMap, "SS_OPERATOR_ALPHA_LNG", serviceState?.operatorAlphaLong)
    MapHelper.putValue(dataMap, "SS_OPERATOR_NUM", serviceState?.operatorNum)
    MapHelper.putValue(dataMap, "SS_ROAMING", serviceState?.isRoaming?.asInt())
    MapHelper.putValue(dataMap, "SS_STATE", serviceState?.state)
    MapHelper.putValue(dataMap, "SS_IS_USING_CARRIER_AGGREGATION", serviceState?.isUsingCarrierAggregation?.asInt())
    MapHelper.putValue(dataMap, "SS_STRING_VALUE", serviceState?.stringValue)
    MapHelper.putValue(dataMap, "SS_CELL_BANDWIDTHS", serviceState?.cellBandwidths)
    MapHelper.putValue(dataMap, "SS_UPDATE_TIME", serviceState?.updateTime)
    MapHelper.putValue(dataMap, "NETWORK_REGISTRATION_INFO", serviceState?.networkRegistrationInfo)

    // Permissions:
    val permissionModel = result.permissionStates
    // When permissionStates is null, none of the nine PM_ keys is written. The BundleResult2
    // branch, by contrast, always writes them.
    if (permissionModel != null) {
      dataMap["PM_READ_PHONE_STATE"] = permissionUploadMapper.transform(permissionModel.readPhoneState)
      dataMap["PM_READ_BASIC_PHONE_STATE"] = permissionUploadMapper.transform(permissionModel.readBasicPhoneState)
      dataMap["PM_ACCESS_FINE_LOCATION"] = permissionUploadMapper.transform(permissionModel.accessFineLocation)
      dataMap["PM_ACCESS_COARSE_LOCATION"] = permissionUploadMapper.transform(permissionModel.accessCoarseLocation)
      dataMap["PM_ACCESS_BACKGROUND_LOCATION"] = permissionUploadMapper.transform(permissionModel.accessBackgroundLocation)
      dataMap["PM_ACCESS_WIFI_STATE"] = permissionUploadMapper.transform(permissionModel.accessWifiState)
      dataMap["PM_ACCESS_NETWORK_STATE"] = permissionUploadMapper.transform(permissionModel.accessNetworkState)
      dataMap["PM_RECEIVE_BOOT_COMPLETED"] = permissionUploadMapper.transform(permissionModel.receiveBootCompleted)
      dataMap["PM_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"] =
        permissionUploadMapper.transform(permissionModel.requestIgnoreBatteryOptimizations)
    }

    val locationData = result.location
    // A null location skips the whole block, so no location key is written at all.
    if (locationData != null) {
      // Location fields are only written when both coordinates are present.
      val longitude = locationData.longitude
      val latitude = locationData.latitude
      // Example: a latitude of 51.5 with a null longitude fails this test, so ALTITUDE, LOC_TIME
      // and all the others are left out, exactly as if no location existed.
      if (latitude != null && longitude != null) {
        MapHelper.putValue(dataMap, "ALTITUDE", locationData.altitude)
        MapHelper.putValue(dataMap, "LATITUDE", latitude)
        MapHelper.putValue(dataMap, "LONGITUDE", longitude)
        MapHelper.putValue(dataMap, "LOC_ACCURACY", locationData.accuracy)
        MapHelper.putValue(dataMap, "LOC_AGE", locationData.age)

        MapHelper.putValue(dataMap, "LOC_MOCKING_ENABLED", locationData.mockingEnabled?.asInt())
        MapHelper.putValue(dataMap, "LOC_SPEED", locationData.speed)
        MapHelper.putValue(dataMap, "LOC_TIME", locationData.time)
        MapHelper.putValue(dataMap, "LOC_PROVIDER", locationData.provider)

        MapHelper.putValue(dataMap, "LOC_MSL_ALTITUDE_METERS", locationData.mslAltitudeMeters)
        MapHelper.putValue(
          dataMap,
          "LOC_MSL_ALTITUDE_ACCURACY_METERS",
          locationData.mslAltitudeAccuracyMeters,
        )
        MapHelper.putValue(dataMap, "ALTITUDE_ACCURACY_METERS", locationData.altitudeAccuracyMeters)
      }
    }

    val locationSettingsData = result.locationEnabled
    // LOC_ENABLED is written only when the settings object exists. A present object whose enabled
    // flag is null still passes null to putValue.
    if (locationSettingsData != null) {
      MapHelper.putValue(dataMap, "LOC_ENABLED", locationSettingsData.enabled?.asInt())
    }

    // The subscription keys use the SB_ prefix. Boolean flags become 1 or 0, while ids, counts and
    // names pass through unchanged.
    val subsrciption = result.subscriptions
    MapHelper.putValue(dataMap, "SB_ACTIVE_COUNT", subsrciption?.activeCount)
    MapHelper.putValue(dataMap, "SB_ACTIVE_COUNT_MAX", subsrciption?.activeCountMax)
    MapHelper.putValue(dataMap, "SB_CARRIER_NAME", subsrciption?.carrierName)
    MapHelper.putValue(dataMap, "SB_DATA_ROAMING", subsrciption?.dataRoaming)
    MapHelper.putValue(dataMap, "SB_DISPLAY_NAME", subsrciption?.displayName)
    MapHelper.putValue(dataMap, "SB_ID", subsrciption?.id)
    MapHelper.putValue(dataMap, "SB_IS_DATA_SIM", subsrciption?.isDataSim?.asInt())
    MapHelper.putValue(dataMap, "SB_IS_DEFAULT_SIM", subsrciption?.isDefaultSim?.asInt())
    MapHelper.putValue(dataMap, "SB_IS_SMS_SIM", subsrciption?.isSmsSim?.asInt())
    MapHelper.putValue(dataMap, "SB_IS_VOICE_SIM", subsrciption?.isVoiceSim?.asInt())
    MapHelper.putValue(dataMap, "SB_IS_ACTIVE_DATA_SIM", subsrciption?.isActiveDataSim?.asInt())
    MapHelper.putValue(dataMap, "SB_MCCMNC_LIST", subsrciption?.mccmncList)
    MapHelper.putValue(dataMap, "SB_NETWORK_ID", subsrciption?.networkId)
    MapHelper.putValue(dataMap, "SB_SLOT_INDEX", subsrciption?.slotIndex)
    MapHelper.putValue(dataMap, "SB_CARD_ID", subsrciption?.cardId)
    MapHelper.putValue(dataMap, "SB_IS_EMBEDDED", subsrciption?.isEmbedded?.asInt())
    MapHelper.putValue(dataMap, "SB_ACTIVE_DATA_ID", subsrciption?.activeDataId)
    MapHelper.putValue(dataMap, "SB_DEFAULT_ID", subsrciption?.defaultId)
    MapHelper.putValue(dataMap, "SB_DEFAULT_DATA_ID", subsrciption?.defaultDataId)
    MapHelper.putValue(dataMap, "SB_DEFAULT_VOICE_ID", subsrciption?.defaultVoiceId)
    MapHelper.putValue(dataMap, "SB_DEFAULT_SMS_ID", subsrciption?.defaultSmsId)

    // Several telephony keys, such as DATA_STATE, DNS_SERVERS, IS_ACTIVE_NETWORK_METERED and
    // RESTRICT_BACKGROUND_STATUS, share their names with keys that the BundleResult2 branch fills
    // directly from its record.
    val telephony = result.telephony
    MapHelper.putValue(dataMap, "CALL_STATE", telephony?.callState)
    MapHelper.putValue(dataMap, "DATA_ACTIVITY", telephony?.dataActivity)
    MapHelper.putValue(dataMap, "DATA_STATE", telephony?.dataState)
    MapHelper.putValue(dataMap, "IS_NETWORK_ROAMING", telephony?.isNetworkRoaming?.asInt())
    MapHelper.putValue(
      dataMap,
      "CAPABILITY_SLICING_SUPPORTED",
      telephony?.capabilitySlicingSupported?.asInt()
    )
    MapHelper.putValue(dataMap, "NETWORK_ID", telephony?.networkId)
    MapHelper.putValue(dataMap, "NETWORK_ID_SIM", telephony?.networkIdSim)
    MapHelper.putValue(dataMap, "NETWORK_NAME", telephony?.networkName)
    MapHelper.putValue(dataMap, "NETWORK_NAME_SIM", telephony?.networkNameSim)
    MapHelper.putValue(dataMap, "NETWORK_TYPE_INT", telephony?.networkTypeInt)
    MapHelper.putValue(dataMap, "VOICE_NETWORK_TYPE_INT", telephony?.voiceNetworkTypeInt)
    MapHelper.putValue(dataMap, "ACTIVE_MODEM_COUNT", telephony?.activeModemCount)
    MapHelper.putValue(dataMap, "SUPPORTED_MODEM_COUNT", telephony?.supportedModemCount)
    MapHelper.putValue(dataMap, "IS_DATA_CAPABLE", telephony?.isDataCapable?.asInt())
    MapHelper.putValue(dataMap, "IS_DATA_CONNECTION_ALLOWED", telephony?.isDataConnectionAllowed?.asInt())
    MapHelper.putValue(dataMap, "DATA_DISABLED_REASONS", telephony?.dataDisabledReasons)
    MapHelper.putValue(dataMap, "EQUIVALENT_HOME_PLMNS", telephony?.equivalentHomePlmns)
    MapHelper.putValue(dataMap, "IS_ACTIVE_NETWORK_METERED", telephony?.isActiveNetworkMetered?.asInt())
    MapHelper.putValue(dataMap, "RESTRICT_BACKGROUND_STATUS", telephony?.restrictBackgroundStatus)
    MapHelper.putValue(dataMap, "DNS_SERVERS", telephony?.dnsServers)
    MapHelper.putValue(
      dataMap,
      "PREMIUM_CAPABILITIES_AVAILABLE_FOR_PURCHASE",
      telephony?.premiumCapabilitiesAvailableForPurchase
    )

    MapHelper.putValue(
      dataMap,
      "IS_MOBILE_DATE_ENABLED_BY_USER",
      telephony?.isMobileDataEnabledByUser?.asInt()
    )
    MapHelper.putValue(dataMap, "SUBSCRIPTION_ID", telephony?.subscriptionId)

    // APP_STANDBY_BUCKET and IS_POWER_SAVE_MODE from the standby group use the same key names as
    // the BundleResult2 branch.
    val standby = result.appStandby
    MapHelper.putValue(dataMap, "IS_APP_INACTIVE", standby?.isAppInactive?.asInt())
    MapHelper.putValue(dataMap, "FOREGROUND_APP_PROCESS", standby?.foregroundAppProcess?.asInt())
    MapHelper.putValue(dataMap, "IS_DEVICE_IDLE", standby?.isDeviceIdle?.asInt())
    MapHelper.putValue(dataMap, "IS_DEVICE_LIGHT_IDLE", standby?.isDeviceLightIdle?.asInt())
    MapHelper.putValue(
      dataMap,
      "IS_EXEMPT_FROM_LOW_POWER_STANDBY",
      standby?.isExemptFromLowPowerStandby?.asInt()
    )
    MapHelper.putValue(
      dataMap,
      "IS_ALLOWED_IN_LOW_POWER_STANDBY_REASON_TPSA",
      standby?.isAllowedInLowPowerStandbyReasonTpsa?.asInt()
    )
    MapHelper.putValue(
      dataMap,
      "IS_LOW_POWER_STANDBY_ENABLED",
      standby?.isLowPowerStandbyEnabled?.asInt()
    )
    MapHelper.putValue(dataMap, "IS_POWER_SAVE_MODE", standby?.isPowerSaveMode?.asInt())
    MapHelper.putValue(dataMap, "APP_STANDBY_BUCKET", standby?.appStandbyBucket)
    MapHelper.putValue(
      dataMap,
      "IS_IGNORING_BATTERY_OPTIMIZATIONS",
      standby?.isIgnoringBatteryOptimizations?.asInt()
    )

    // EXPERIMENTAL is copied from the result as a single value, without conversion.
    MapHelper.putValue(dataMap, "EXPERIMENTAL", result.experimental)

    // The wifi group writes the WF_ keys plus LAST_WF_*, WIFI_ON and the IS_* capability flags. A
    // null wifi object passes null to all of them.
    val wifi = result.wifi
    MapHelper.putValue(dataMap, "WF_BSSID", wifi?.bssid)
    MapHelper.putValue(dataMap, "WF_FREQ", wifi?.freq)
    MapHelper.putValue(dataMap, "WF_SSID", wifi?.ssid)
    MapHelper.putValue(dataMap, "WF_HIDDEN_SSID", wifi?.hiddenSsid?.asInt())
    MapHelper.putValue(dataMap, "WF_LINK_SPD", wifi?.linkSpeed)
    MapHelper.putValue(dataMap, "WF_RSSI", wifi?.rssi)
    MapHelper.putValue(dataMap, "WF_IP", wifi?.ip)
    MapHelper.putValue(dataMap, "WF_SUPPLICANT_STATE", wifi?.supplicantState)
    MapHelper.putValue(dataMap, "WF_CAPABILITIES", wifi?.capabilities)
    MapHelper.putValue(dataMap, "WF_CENTER_FQ_0", wifi?.centerFq0)
    MapHelper.putValue(dataMap, "WF_CENTER_FQ_1", wifi?.centerFq1)
    MapHelper.putValue(dataMap, "WF_CHANNEL_WD", wifi?.channelWidth)
    MapHelper.putValue(dataMap, "WF_FQ", wifi?.fq)
    MapHelper.putValue(dataMap, "WF_80211MC", wifi?.mc80211?.asInt())
    MapHelper.putValue(dataMap, "WF_PASSPOINT", wifi?.passpoint?.asInt())
    MapHelper.putValue(dataMap, "WF_LEVEL", wifi?.level)
    MapHelper.putValue(dataMap, "WF_OPERATOR_NAME", wifi?.operatorName)
    MapHelper.putValue(dataMap, "WF_VENUE_NAME", wifi?.venueName)
    MapHelper.putValue(dataMap, "WF_SCAN_AGE", wifi?.scanAge)
    MapHelper.putValue(dataMap, "WIFI_ON", wifi?.wifiOn?.asInt())

    MapHelper.putValue(dataMap, "WF_STANDARD", wifi?.standard)
    MapHelper.putValue(dataMap, "WF_SUBSCRIPTION_ID", wifi?.subscriptionId)
    MapHelper.putValue(dataMap, "WF_TX_LINK_SPEED_MBPS", wifi?.txLinkSpeedMbps)
    MapHelper.putValue(dataMap, "WF_RX_LINK_SPEED_MBPS", wifi?.rxLinkSpeedMbps)
    MapHelper.putValue(
      dataMap,
      "WF_PROVISIONER_CARRIER_NAME",
      wifi?.provisionerCarrierName
    )
    MapHelper.putValue(dataMap, "WF_CURRENT_SECURITY_TYPE", wifi?.currentSecurityType)
    MapHelper.putValue(dataMap, "WF_INFO_STRING", wifi?.infoString)
    MapHelper.putValue(dataMap, "WF_OBTAINING_IP_ADDRESS_DURATION", wifi?.obtainingIpDuration)
    MapHelper.putValue(dataMap, "WF_AUTHENTICATION_DURATION", wifi?.authenticationDuration)
    MapHelper.putValue(dataMap, "WF_PASSPOINT_UNIQUE_ID", wifi?.passpointUniqueId)
    MapHelper.putValue(dataMap, "LAST_WF_BSSID", wifi?.lastBssid)
    MapHelper.putValue(dataMap, "LAST_WF_BSSID_TIMESTAMP", wifi?.lastBssidTimestamp)
    MapHelper.putValue(dataMap, "LAST_WF_SSID", wifi?.lastSsid)

    MapHelper.putValue(
      dataMap,
      "IS_AGGRESSIVE_ROAMING_MODE_SUPPORTED",
      wifi?.aggressiveRoamingModeSupported?.asInt()
    )
    MapHelper.putValue(
      dataMap,
      "IS_D2D_SUPPORTED_WHEN_INFRA_STA_DISABLED",
      wifi?.d2dSupportedWhenInfraStaDisabled?.asInt()
    )
    MapHelper.putValue(dataMap, "IS_WEP_SUPPORTED", wifi?.wepSupported?.asInt())
    MapHelper.putValue(dataMap, "IS_WPA_PERSONAL_SUPPORTED", wifi?.wpaPersonalSupported?.asInt())
    MapHelper.putValue(dataMap, "IS_80211AZ_NTB_RESPONDER", wifi?.ntbResponder80211az?.asInt())
    MapHelper.putValue(dataMap, "IS_TWT_RESPONDER", wifi?.twtResponder?.asInt())

    val dhcp = result.dhcp
    MapHelper.putValue(dataMap, "DHCP_DNS1", dhcp?.dns1)
    MapHelper.putValue(dataMap, "DHCP_DNS2", dhcp?.dns2)
    MapHelper.putValue(dataMap, "DHCP_GATEWAY", dhcp?.gateway)
    MapHelper.putValue(dataMap, "DHCP_IP", dhcp?.ip)
    MapHelper.putValue(dataMap, "DHCP_LEASE_DUR", dhcp?.leaseDuration)
    MapHelper.putValue(dataMap, "DHCP_NETMASK", dhcp?.netmask)
    MapHelper.putValue(dataMap, "DHCP_SERVER_ADDR", dhcp?.serverAddress)

    // The network capability keys come from the shared companion writer, which fills this same
    // map.
    putNetworkCapabilities(result.networkCapabilities, dataMap)

    // The bluetooth group supplies the BT_ keys. present is the only flag in it converted with
    // asInt, and the counters are copied as they are.
    val bluetooth = result.bluetooth
    MapHelper.putValue(dataMap, "BT_LEVEL", bluetooth?.level)
    MapHelper.putValue(dataMap, "BT_SCALE", bluetooth?.scale)
    MapHelper.putValue(dataMap, "BT_HEALTH", bluetooth?.health)
    MapHelper.putValue(dataMap, "BT_PLUGGED", bluetooth?.plugged)
    MapHelper.putValue(dataMap, "BT_STATUS", bluetooth?.status)
    MapHelper.putValue(dataMap, "BT_TECH", bluetooth?.tech)
    MapHelper.putValue(dataMap, "BT_TEMP", bluetooth?.temp)
    MapHelper.putValue(dataMap, "BT_VOLT", bluetooth?.volt)
    MapHelper.putValue(dataMap, "BT_PRESENT", bluetooth?.present?.asInt())
    MapHelper.putValue(dataMap, "BT_CURRENT_AVERAGE", bluetooth?.currentAverage)

    MapHelper.putValue(dataMap, "BT_CURRENT_NOW", bluetooth?.currentNow)
    MapHelper.putValue(dataMap, "BT_CHARGE_COUNTER", bluetooth?.chargeCounter)
    MapHelper.putValue(dataMap, "BT_ENERGY_COUNTER", bluetooth?.energyCounter)
    MapHelper.putValue(dataMap, "BT_CHARGING_CYCLE_COUNT", bluetooth?.chargingCycleCount)

    // Cell identity and signal keys for GSM, LTE, CDMA and WCDMA are each written from their own
    // nullable group. A missing group passes null for all of its keys.
    val gsm = result.gsm
    MapHelper.putValue(dataMap, "GSM_CID", gsm?.cid)
    MapHelper.putValue(dataMap, "GSM_LAC", gsm?.lac)
    MapHelper.putValue(dataMap, "GSM_MCC", gsm?.mcc)
    MapHelper.putValue(dataMap, "GSM_MNC", gsm?.mnc)
    MapHelper.putValue(dataMap, "GSM_ARFCN", gsm?.arfcn)
    MapHelper.putValue(dataMap, "GSM_BSIC", gsm?.bsic)
    MapHelper.putValue(dataMap, "CS_GSM_ASU", gsm?.asu)
    MapHelper.putValue(dataMap, "CS_GSM_DBM", gsm?.dbm)
    MapHelper.putValue(dataMap, "CS_GSM_LEVEL", gsm?.level)

    val lte = result.lte
    MapHelper.putValue(dataMap, "LTE_CI", lte?.ci)
    MapHelper.putValue(dataMap, "LTE_PCI", lte?.pci)
    MapHelper.putValue(dataMap, "LTE_TAC", lte?.tac)
    MapHelper.putValue(dataMap, "LTE_MCC", lte?.mcc)
    MapHelper.putValue(dataMap, "LTE_MNC", lte?.mnc)
    MapHelper.putValue(dataMap, "LTE_EARFCN", lte?.earfcn)
    MapHelper.putValue(dataMap, "CS_LTE_ASU", lte?.asu)
    MapHelper.putValue(dataMap, "CS_LTE_RSRQ", lte?.rsrq)
    MapHelper.putValue(dataMap, "CS_LTE_RSSNR", lte?.rssnr)
    MapHelper.putValue(dataMap, "CS_LTE_DBM", lte?.dbm)
    MapHelper.putValue(dataMap, "CS_LTE_LEVEL", lte?.level)

    MapHelper.putValue(dataMap, "CS_LTE_TIMING_ADVANCE", lte?.timingAdvance)
    MapHelper.putValue(dataMap, "LTE_CI_CONNECTION_STATUS", lte?.connectionStatus)

    val cdma = result.cdma
    MapHelper.putValue(dataMap, "CDMA_BSID", cdma?.bsid)
    MapHelper.putValue(dataMap, "CDMA_SYS_ID", cdma?.sysId)
    MapHelper.putValue(dataMap, "CDMA_NET_ID", cdma?.netId)
    MapHelper.putValue(dataMap, "CDMA_LAT", cdma?.lat)
    MapHelper.putValue(dataMap, "CDMA_LNG", cdma?.lng)
    MapHelper.putValue(dataMap, "CS_CDMA_ASU", cdma?.asu)
    MapHelper.putValue(dataMap, "CS_CDMA_DBM", cdma?.dbm)
    MapHelper.putValue(dataMap, "CS_CDMA_ECIO", cdma?.ecio)
    MapHelper.putValue(dataMap, "CS_CDMA_LEVEL", cdma?.level)
    MapHelper.putValue(dataMap, "CS_EVDO_DBM", cdma?.evdoDbm)
    MapHelper.putValue(dataMap, "CS_EVDO_ECIO", cdma?.evdoEcio)
    MapHelper.putValue(dataMap, "CS_EVDO_LEVEL", cdma?.evdoLevel)
    MapHelper.putValue(dataMap, "CS_EVDO_SNR", cdma?.evdoSnr)

    val wcdma = result.wcdma
    MapHelper.putValue(dataMap, "WCDMA_CID", wcdma?.cid)
    MapHelper.putValue(dataMap, "WCDMA_LAC", wcdma?.lac)
    MapHelper.putValue(dataMap, "WCDMA_MCC", wcdma?.mcc)
    MapHelper.putValue(dataMap, "WCDMA_MNC", wcdma?.mnc)
    MapHelper.putValue(dataMap, "WCDMA_PSC", wcdma?.psc)
    MapHelper.putValue(dataMap, "WCDMA_UARFCN", wcdma?.uarfcn)
    MapHelper.putValue(dataMap, "CS_WCDMA_ASU", wcdma?.asu)
    MapHelper.putValue(dataMap, "CS_WCDMA_DBM", wcdma?.dbm)
    MapHelper.putValue(dataMap, "CS_WCDMA_LEVEL", wcdma?.level)

    // putSimInfo writes SIM_CARRIER_ID and ACCESS_POINT_NAME, the same key names the BundleResult2
    // branch fills from its record.
    putSimInfo(result.sim, dataMap)

    val screen = result.screen
    MapHelper.putValue(dataMap, "SCREEN_ON", screen?.on?.asInt())
    MapHelper.putValue(dataMap, "SCREEN_LOCKED", screen?.locked?.asInt())

    val esim = result.esim
    putEsimInfo(esim, dataMap)

    putSignalStrength(result.signalStrength, dataMap)

    val displayState = result.displayState
    MapHelper.putValue(dataMap, "DISPLAY_NETWORK_TYPE_INT", displayState?.networkType)
    MapHelper.putValue(dataMap, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", displayState?.overrideNetworkType)
    MapHelper.putValue(dataMap, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", displayState?.updateTime)

    // putPublicIp writes LAST_PUBLIC_IPS, which the BundleResult2 branch also writes directly from
    // record.lastPublicIps.
    putPublicIp(result.publicIp, dataMap)

    putTrafficDeltas(result.trafficDeltas, dataMap)

    val pccResult = result.physicalChannelConfig
    putPhysicalChannelConfig(pccResult, dataMap)

    // ELAPSED_REAL_TIME and AUDIO_MODE are copied straight from the result. The connection,
    // storage and light writers then add their keys.
    MapHelper.putValue(dataMap, "ELAPSED_REAL_TIME", result.elapsedRealtime)
    MapHelper.putValue(dataMap, "AUDIO_MODE", result.audioMode)
    putConnectionInfo(result.connection, dataMap)
    putDeviceStorage(result.deviceStorage, dataMap)
    putLightSensor(result.light, dataMap)

    // IS_CONNECTED is converted with asInt, while NETWORK_STATE and NETWORK_DETAILED_STATE are
    // copied as they are.
    MapHelper.putValue(dataMap, "IS_CONNECTED", result.isConnected?.asInt())
    MapHelper.putValue(dataMap, "NETWORK_STATE", result.networkState)
    MapHelper.putValue(dataMap, "NETWORK_DETAILED_STATE", result.networkDetailedState)

    // HashMap keeps no key order, so consumers must look keys up by name.
    return dataMap
  }

  companion object {
    /**
     * Used with a safe call throughout: true becomes 1 and false becomes 0, while a null Boolean?
     * never reaches this function, so the result stays null.
     */
    private fun Boolean.asInt(): Int = if (this) 1 else 0

    /**
     * Writes the NC_ keys for one capabilities object, and a null argument passes null for every
     * key. Every flag is converted with asInt, except the two bandwidth values and
     * NC_CAPABILITIES, which are copied unchanged.
     */
    @JvmStatic
    fun putNetworkCapabilities(capabilities: BundleResult?, map: HashMap<String, Any?>) {
      MapHelper.putValue(map, "NC_IS_CAPTIVE_PORTAL", capabilities?.captivePortal?.asInt())
      MapHelper.putValue(map, "NC_IS_CBS_AVAILABLE", capabilities?.cbsAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_DUN_AVAILABLE", capabilities?.dunAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_EIMS_AVAILABLE", capabilities?.eimsAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_FOREGROUND_APPS", capabilities?.foregroundApps?.asInt())
      MapHelper.putValue(map, "NC_IS_FOTA_AVAILABLE", capabilities?.fotaAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_IA_AVAILABLE", capabilities?.iaAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_IMS_AVAILABLE", capabilities?.imsAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_INTERNET_AVAILABLE", capabilities?.internetAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_MMS_AVAILABLE", capabilities?.mmsAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_RCS_AVAILABLE", capabilities?.rcsAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_SUPL_AVAILABLE", capabilities?.suplAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_WIFI_P2P_AVAILABLE", capabilities?.wifiP2pAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_XCAP_AVAILABLE", capabilities?.xcapAvailable?.asInt())
      MapHelper.putValue(map, "NC_IS_NOT_CONGESTED", capabilities?.notCongested?.asInt())
      MapHelper.putValue(map, "NC_IS_NOT_METERED", capabilities?.notMetered?.asInt())
      MapHelper.putValue(map, "NC_IS_NOT_RESTRICTED", capabilities?.notRestricted?.asInt())
      MapHelper.putValue(map, "NC_IS_NOT_ROAMING", capabilities?.notRoaming?.asInt())
      MapHelper.putValue(map, "NC_IS_NOT_SUSPENDED", capabilities?.notSuspended?.asInt())
      MapHelper.putValue(map, "NC_IS_NOT_VPN", capabilities?.notVpn?.asInt())
      MapHelper.putValue(map, "NC_IS_TRUSTED", capabilities?.trusted?.asInt())
      MapHelper.putValue(map, "NC_IS_VALIDATED", capabilities?.validated?.asInt())
      MapHelper.putValue(map, "NC_IS_TRANSPORT_BLUETOOTH", capabilities?.transportBluetooth?.asInt())
      MapHelper.putValue(map, "NC_IS_TRANSPORT_CELLULAR", capabilities?.transportCellular?.asInt())
      MapHelper.putValue(map, "NC_IS_TRANSPORT_ETHERNET", capabilities?.transportEthernet?.asInt())
      MapHelper.putValue(map, "NC_IS_TRANSPORT_LOWPAN", capabilities?.transportLowpan?.asInt())
      MapHelper.putValue(map, "NC_IS_TRANSPORT_VPN", capabilities?.transportVpn?.asInt())
      MapHelper.putValue(map, "NC_IS_TRANSPORT_WIFI", capabilities?.transportWifi?.asInt())
      MapHelper.putValue(map, "NC_IS_TRANSPORT_WIFI_AWARE", capabilities?.transportWifiAware?.asInt())
      MapHelper.putValue(map, "NC_UPSTREAM_BANDWIDTH_KBPS", capabilities?.upstreamBandwidthKbps)
      MapHelper.putValue(map, "NC_DOWNSTREAM_BANDWIDTH_KBPS", capabilities?.downstreamBandwidthKbps)
      MapHelper.putValue(map, "NC_IS_NETWORK_ENTERPRISE", capabilities?.networkEnterprise?.asInt())
      MapHelper.putValue(map, "NC_IS_CONNECTED_TO_HEAD_UNIT", capabilities?.connectedToHeadUnit?.asInt())
      MapHelper.putValue(map, "NC_CAPABILITIES", capabilities?.capabilities)
      MapHelper.putValue(map, "NC_IS_LOCAL_NETWORK", capabilities?.localNetwork?.asInt())
      MapHelper.putValue(map, "NC_IS_SATELLITE", capabilities?.satellite?.asInt())
    }

    /**
     * Writes the keys prefixed DT_DELTA_ and DT_TOT_, each copied without conversion. A null delta
     * passes null to all twenty-five keys.
     */
    @JvmStatic
    fun putTrafficDeltas(delta: TrafficDelta?, map: HashMap<String, Any?>) {
      MapHelper.putValue(map, "DT_DELTA_TX_BYTES_WIFI", delta?.txBytesWifi)
      MapHelper.putValue(map, "DT_DELTA_RX_BYTES_WIFI", delta?.rxBytesWifi)
      MapHelper.putValue(map, "DT_DELTA_TX_BYTES_CELL", delta?.txBytesCell)
      MapHelper.putValue(map, "DT_DELTA_RX_BYTES_CELL", delta?.rxBytesCell)
      MapHelper.putValue(map, "DT_DELTA_INTERVAL", delta?.interval)
      MapHelper.putValue(map, "DT_DELTA_TX_DROPS_WIFI", delta?.txDropsWifi)
      MapHelper.putValue(map, "DT_DELTA_TX_PACKETS_WIFI", delta?.txPacketsWifi)
      MapHelper.putValue(map, "DT_DELTA_TX_DROPS_CELL", delta?.txDropsCell)
      MapHelper.putValue(map, "DT_DELTA_TX_PACKETS_CELL", delta?.txPacketsCell)
      MapHelper.putValue(map, "DT_DELTA_RX_DROPS_WIFI", delta?.rxDropsWifi)
      MapHelper.putValue(map, "DT_DELTA_RX_PACKETS_WIFI", delta?.rxPacketsWifi)
      MapHelper.putValue(map, "DT_DELTA_RX_DROPS_CELL", delta?.rxDropsCell)
      MapHelper.putValue(map, "DT_DELTA_RX_PACKETS_CELL", delta?.rxPacketsCell)
      MapHelper.putValue(map, "DT_TOT_TX_DROPS_WIFI", delta?.totTxDropsWifi)
      MapHelper.putValue(map, "DT_TOT_TX_PACKETS_WIFI", delta?.totTxPacketsWifi)
      MapHelper.putValue(map, "DT_TOT_TX_DROPS_CELL", delta?.totTxDropsCell)
      MapHelper.putValue(map, "DT_TOT_TX_PACKETS_CELL", delta?.totTxPacketsCell)
      MapHelper.putValue(map, "DT_TOT_RX_DROPS_WIFI", delta?.totRxDropsWifi)
      MapHelper.putValue(map, "DT_TOT_RX_PACKETS_WIFI", delta?.totRxPacketsWifi)
      MapHelper.putValue(map, "DT_TOT_RX_DROPS_CELL", delta?.totRxDropsCell)
      MapHelper.putValue(map, "DT_TOT_RX_PACKETS_CELL", delta?.totRxPacketsCell)
      MapHelper.putValue(map, "DT_TOT_RX_BYTES_CELL", delta?.totRxBytesCell)
      MapHelper.putValue(map, "DT_TOT_RX_BYTES_WIFI", delta?.totRxBytesWifi)
      MapHelper.putValue(map, "DT_TOT_TX_BYTES_CELL", delta?.totTxBytesCell)
      MapHelper.putValue(map, "DT_TOT_TX_BYTES_WIFI", delta?.totTxBytesWifi)
    }

    /**
     * Writes the connection id, its start time and six byte deltas: total, Wi-Fi and cellular, for
     * both transmit and receive. CONNECTION_ID and CONNECTION_START_TIME match the names the
     * BundleResult2 branch uses.
     */
    @JvmStatic
    fun putConnectionInfo(connection: DatabaseHelper?, map: HashMap<String, Any?>) {
      MapHelper.putValue(map, "CONNECTION_ID", connection?.id)
      MapHelper.putValue(map, "CONNECTION_START_TIME", connection?.startTime)
      MapHelper.putValue(map, "CONNECTION_DELTA_BYTES_TX", connection?.deltaBytesTx)
      MapHelper.putValue(map, "CONNECTION_DELTA_BYTES_TX_WIFI", connection?.deltaBytesTxWifi)
      MapHelper.putValue(map, "CONNECTION_DELTA_BYTES_TX_CELL", connection?.deltaBytesTxCell)
      MapHelper.putValue(map, "CONNECTION_DELTA_BYTES_RX", connection?.deltaBytesRx)
      MapHelper.putValue(map, "CONNECTION_DELTA_BYTES_RX_WIFI", connection?.deltaBytesRxWifi)
      MapHelper.putValue(map, "CONNECTION_DELTA_BYTES_RX_CELL", connection?.deltaBytesRxCell)
    }

    /**
     * Writes four keys, the free and used amounts for storage and for RAM, copied as they are.
     */
    @JvmStatic
    fun putDeviceStorage(storage: DeviceStorage?, map: HashMap<String, Any?>) {
      MapHelper.putValue(map, "DEVICE_STORAGE_FREE_BYTES", storage?.freeStorageBytes)
      MapHelper.putValue(map, "DEVICE_STORAGE_USED_BYTES", storage?.usedStorageBytes)
      MapHelper.putValue(map, "DEVICE_RAM_FREE_BYTES", storage?.freeRamBytes)
      MapHelper.putValue(map, "DEVICE_RAM_USED_BYTES", storage?.usedRamBytes)
    }

    /**
     * Only isEsimEnabled is converted with asInt. The OS version and the card id pass through
     * unchanged.
     */
    @JvmStatic
    fun putEsimInfo(sessionTimer: SessionTimer?, map: HashMap<String, Any?>) {
      MapHelper.putValue(map, "IS_ESIM_ENABLED", sessionTimer?.isEsimEnabled?.asInt())
      MapHelper.putValue(map, "ESIM_OS_VERSION", sessionTimer?.osVersion)
      MapHelper.putValue(map, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", sessionTimer?.defaultEuiccCardId)
    }

    /**
     * Writes the last public IP, its timestamp and the IP list. A null publicIp passes null to all
     * three keys.
     */
    @JvmStatic
    fun putPublicIp(publicIp: PublicIpInfo?, map: HashMap<String, Any?>) {
      MapHelper.putValue(map, "LAST_PUBLIC_IP", publicIp?.ip)
      MapHelper.putValue(map, "LAST_PUBLIC_IP_TIMESTAMP", publicIp?.timestamp)
      MapHelper.putValue(map, "LAST_PUBLIC_IPS", publicIp?.ips)
    }

    /**
     * Writes LIGHT and LIGHT_ACC, and passes null for both when there is no light object.
     */
    @JvmStatic
    fun putLightSensor(light: LightSensorInfo?, map: HashMap<String, Any?>) {
      MapHelper.putValue(map, "LIGHT", light?.light)
      MapHelper.putValue(map, "LIGHT_ACC", light?.lightAccuracy)
    }

    /**
     * Writes nine keys without conversion. CDMA_DBM and the EVDO_ keys here are distinct from the
     * CS_CDMA_DBM and CS_EVDO_ keys written from the cdma group.
     */
    @JvmStatic
    fun putSignalStrength(signal: Logger2?, map: HashMap<String, Any?>) {
      MapHelper.putValue(map, "GSM_SIGNAL_STRENGTH", signal?.gsmSignalStrength)
      MapHelper.putValue(map, "GSM_BIT_ERROR_RATE", signal?.gsmBitErrorRate)
      MapHelper.putValue(map, "CDMA_DBM", signal?.cdmaDbm)
      MapHelper.putValue(map, "CDMA_ECIO", signal?.cdmaEcio)
      MapHelper.putValue(map, "EVDO_DBM", signal?.evdoDbm)
      MapHelper.putValue(map, "EVDO_ECIO", signal?.evdoEcio)
      MapHelper.putValue(map, "EVDO_SNR", signal?.evdoSnr)
      MapHelper.putValue(map, "SIGNAL_STRENGTH_STRING", signal?.signalStrengthString)
      MapHelper.putValue(map, "SIGNAL_STRENGTH_TIME", signal?.signalStrengthTime)
    }

    /**
     * Writes seven SIM keys, copied as they are. A null sim passes null to each of them.
     */
    @JvmStatic
    fun putSimInfo(sim: SimInfo?, map: HashMap<String, Any?>) {
      MapHelper.putValue(map, "SIM_CARRIER_ID", sim?.carrierId)
      MapHelper.putValue(map, "SIM_CARRIER_NAME", sim?.carrierName)
      MapHelper.putValue(map, "SIM_SPECIFIC_CARRIER_ID", sim?.specificCarrierId)
      MapHelper.putValue(map, "SIM_SPECIFIC_CARRIER_NAME", sim?.specificCarrierName)
      MapHelper.putValue(map, "SIM_STATE", sim?.simState)
      MapHelper.putValue(map, "SIM_GROUP_ID_LEVEL1", sim?.groupIdLevel1)
      MapHelper.putValue(map, "ACCESS_POINT_NAME", sim?.accessPointName)
    }

    /**
     * Writes the physical channel config text and its timestamp. Both are null when channel is
     * null.
     */
    @JvmStatic
    fun putPhysicalChannelConfig(
      channel: Schedule?,
      map: HashMap<String, Any?>
    ) {
      MapHelper.putValue(map, "PHYSICAL_CHANNEL_CONFIG_STRING", channel?.configString)
      MapHelper.putValue(map, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", channel?.timestamp)
    }
  }
}
