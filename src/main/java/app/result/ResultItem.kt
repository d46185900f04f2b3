/*
 * Holds one connection's results as a flat object and turns its core part into JSON and back. The
 * constructor takes the five core parts first, then a long tail of optional device sections that
 * default to null. The read-only aliases below give the payload's names to the same values without
 * storing them twice. toJsonString writes only the connection type, the selected flag, the
 * network's code and name, the Wi-Fi's name and address, and the latitude and longitude. fromJson
 * reads back exactly those keys, so every other field comes back null after a round trip.
 */
package app.result

import app.config2.PublicIpInfo
import jsonutil.optIntOrNull
import jsonutil.optStringOrNull
import org.json.JSONObject

/**
 * One connection that the CORE job found: its type, whether it is the one in use, its network,
 * its Wi-Fi and where the device was. Each part is null when unknown. The rest is what the upload
 * payload (TelemetryMapper mode 0) reads of the device's state beside it: the result it goes with
 * (id, time, name), the device's versions and the device sections that no job collects yet (null).
 */
class ResultItem(
    val connectionType: Int,
    val status: Status?,
    val networkInfo: NetworkInfo?,
    val wifiInfo: WifiInfo?,
    val locationInfo: LocationInfo?,
    val id: Long? = null,
    val time: Long? = null,
    val name: String? = null,
    val androidSdk: Int? = null,
    val androidSdkFull: String? = null,
    val androidVrs: String? = null,
    val appVrsCode: Long? = null,
    val dcVrsCode: Int? = null,
    val dbVrsCode: Int? = null,
    val reportConfigRevision: Int? = null,
    val reportConfigId: String? = null,
    val configHash: String? = null,
    val cohortId: String? = null,
    val cellsInfo: String? = null,
    val networkSettings: NetworkSettings? = null,
    val serviceState: ServiceState? = null,
    val permissionStates: PermissionStates? = null,
    val locationEnabled: LocationSettings? = null,
    val subscriptions: Subscriptions? = null,
    val appStandby: AppStandby? = null,
    val experimental: String? = null,
    val dhcp: Dhcp? = null,
    val networkCapabilities: BundleResult? = null,
    val bluetooth: Bluetooth? = null,
    val gsm: Gsm? = null,
    val lte: Lte? = null,
    val cdma: Cdma? = null,
    val wcdma: Wcdma? = null,
    val sim: SimInfo? = null,
    val screen: Screen? = null,
    val esim: SessionTimer? = null,
    val signalStrength: Logger2? = null,
    val displayState: DisplayState? = null,
    val publicIp: PublicIpInfo? = null,
    val trafficDeltas: TrafficDelta? = null,
    val physicalChannelConfig: Schedule? = null,
    val elapsedRealtime: Long? = null,
    val audioMode: Int? = null,
    val connection: DatabaseHelper? = null,
    val deviceStorage: DeviceStorage? = null,
    val light: LightSensorInfo? = null,
    val isConnected: Boolean? = null,
    val networkState: String? = null,
    val networkDetailedState: String? = null,
) {
    // The payload reads the connection's type, network, Wi-Fi and place under these names.
    val networkConnectionType: Int get() = connectionType
    // These are computed getters over the constructor values, not copies, so they can never
    // disagree with networkInfo, wifiInfo and locationInfo, and each is null exactly when its
    // source is.
    val telephony: NetworkInfo? get() = networkInfo
    val wifi: WifiInfo? get() = wifiInfo
    val location: LocationInfo? get() = locationInfo

    // A null Status means the selection is unknown: toJsonString then writes no IS_SELECTED key
    // and fromJson gives null back, while false is written and read back as false.
    class Status(val isSelected: Boolean)

    // The network's operator code and name (the payload's NETWORK_ID and NETWORK_NAME), and the
    // rest of the telephony's state.
    class NetworkInfo(
        val code: Int?,
        val name: String?,
        val callState: Int? = null,
        val dataActivity: Int? = null,
        val dataState: Int? = null,
        val isNetworkRoaming: Boolean? = null,
        val capabilitySlicingSupported: Boolean? = null,
        val networkIdSim: String? = null,
        val networkNameSim: String? = null,
        val networkTypeInt: Int? = null,
        val voiceNetworkTypeInt: Int? = null,
        val activeModemCount: Int? = null,
        val supportedModemCount: Int? = null,
        val isDataCapable: Boolean? = null,
        val isDataConnectionAllowed: Boolean? = null,
        val dataDisabledReasons: String? = null,
        val equivalentHomePlmns: String? = null,
        val isActiveNetworkMetered: Boolean? = null,
        val restrictBackgroundStatus: Int? = null,
        val dnsServers: String? = null,
        val premiumCapabilitiesAvailableForPurchase: String? = null,
        val isMobileDataEnabledByUser: Boolean? = null,
        val subscriptionId: Int? = null,
    ) {
        /**
         * Computed aliases, so networkId always equals code and networkName always equals name;
         * toJsonString stores them under NETWORK_CODE and NETWORK_NAME, not under the payload's
         * NETWORK_ID.
         */
        val networkId: Int? get() = code
        val networkName: String? get() = name
    }

    // The Wi-Fi's name and the device's IPv4 address on it, as an int (WF_SSID and WF_IP), and the
    // rest of the Wi-Fi's state.
    class WifiInfo(
        val name: String?,
        val ipAddress: Int?,
        val bssid: String? = null,
        val freq: Int? = null,
        val hiddenSsid: Boolean? = null,
        val linkSpeed: Int? = null,
        val rssi: Int? = null,
        val supplicantState: String? = null,
        val capabilities: String? = null,
        val centerFq0: Int? = null,
        val centerFq1: Int? = null,
        val channelWidth: Int? = null,
        val fq: Int? = null,
        val mc80211: Boolean? = null,
        val passpoint: Boolean? = null,
        val level: Int? = null,
        val operatorName: String? = null,
        val venueName: String? = null,
        val scanAge: Long? = null,
        val wifiOn: Boolean? = null,
        val standard: String? = null,
        val subscriptionId: Int? = null,
        val txLinkSpeedMbps: Int? = null,
        val rxLinkSpeedMbps: Int? = null,
        val provisionerCarrierName: String? = null,
        val currentSecurityType: String? = null,
        val infoString: String? = null,
        val obtainingIpDuration: Long? = null,
        val authenticationDuration: Long? = null,
        val passpointUniqueId: String? = null,
        val lastBssid: String? = null,
        val lastBssidTimestamp: Long? = null,
        val lastSsid: String? = null,
        val aggressiveRoamingModeSupported: Boolean? = null,
        val d2dSupportedWhenInfraStaDisabled: Boolean? = null,
        val wepSupported: Boolean? = null,
        val wpaPersonalSupported: Boolean? = null,
        val ntbResponder80211az: Boolean? = null,
        val twtResponder: Boolean? = null,
    ) {
        // ssid and ip are computed aliases of name and ipAddress; toJsonString writes them as
        // WIFI_NAME and WIFI_IP_ADDRESS, and only these two of the Wi-Fi's fields survive a round
        // trip.
        val ssid: String? get() = name
        val ip: Int? get() = ipAddress
    }

    // Only latitude and longitude take part in toJsonString and fromJson; the other fields default
    // to null and are lost on a round trip, and the coordinates get no range check here.
    class LocationInfo(
        val latitude: Double?,
        val longitude: Double?,
        val altitude: Double? = null,
        val accuracy: Double? = null,
        val age: Long? = null,
        val mockingEnabled: Boolean? = null,
        val speed: Double? = null,
        val time: Long? = null,
        val provider: String? = null,
        val mslAltitudeMeters: Double? = null,
        val mslAltitudeAccuracyMeters: Double? = null,
        val altitudeAccuracyMeters: Double? = null,
    )

    // The device's data, network mode, airplane and tethering settings.
    class NetworkSettings(
        val dataEnabled: Boolean? = null,
        val preferredNetworkMode: Int? = null,
        val adaptiveConnectivityEnabled: Boolean? = null,
        val isAirplaneModeOn: Boolean? = null,
        val isTethering: Boolean? = null,
    )

    // The serving network's registration (ServiceState).
    class ServiceState(
        val isManual: Boolean? = null,
        val operatorAlphaLong: String? = null,
        val operatorNum: String? = null,
        val isRoaming: Boolean? = null,
        val state: Int? = null,
        val isUsingCarrierAggregation: Boolean? = null,
        val stringValue: String? = null,
        val cellBandwidths: String? = null,
        val updateTime: Long? = null,
        val networkRegistrationInfo: String? = null,
    )

    // Each permission's grant result (PackageManager.PERMISSION_GRANTED or _DENIED).
    class PermissionStates(
        val readPhoneState: Int? = null,
        val readBasicPhoneState: Int? = null,
        val accessFineLocation: Int? = null,
        val accessCoarseLocation: Int? = null,
        val accessBackgroundLocation: Int? = null,
        val accessWifiState: Int? = null,
        val accessNetworkState: Int? = null,
        val receiveBootCompleted: Int? = null,
        val requestIgnoreBatteryOptimizations: Int? = null,
    )

    // Whether location is on.
    class LocationSettings(
        val enabled: Boolean? = null,
    )

    // The SIM subscriptions: counts, the one in use and the default ones.
    class Subscriptions(
        val activeCount: Int? = null,
        val activeCountMax: Int? = null,
        val carrierName: String? = null,
        val dataRoaming: Int? = null,
        val displayName: String? = null,
        val id: Int? = null,
        val isDataSim: Boolean? = null,
        val isDefaultSim: Boolean? = null,
        val isSmsSim: Boolean? = null,
        val isVoiceSim: Boolean? = null,
        val isActiveDataSim: Boolean? = null,
        val mccmncList: String? = null,
        val networkId: String? = null,
        val slotIndex: Int? = null,
        val cardId: Int? = null,
        val isEmbedded: Boolean? = null,
        val activeDataId: Int? = null,
        val defaultId: Int? = null,
        val defaultDataId: Int? = null,
        val defaultVoiceId: Int? = null,
        val defaultSmsId: Int? = null,
    )

    // The app's standby, idle and power-save state.
    class AppStandby(
        val isAppInactive: Boolean? = null,
        val foregroundAppProcess: Boolean? = null,
        val isDeviceIdle: Boolean? = null,
        val isDeviceLightIdle: Boolean? = null,
        val isExemptFromLowPowerStandby: Boolean? = null,
        val isAllowedInLowPowerStandbyReasonTpsa: Boolean? = null,
        val isLowPowerStandbyEnabled: Boolean? = null,
        val isPowerSaveMode: Boolean? = null,
        val appStandbyBucket: Int? = null,
        val isIgnoringBatteryOptimizations: Boolean? = null,
    )

    // The Wi-Fi's DHCP lease.
    class Dhcp(
        val dns1: String? = null,
        val dns2: String? = null,
        val gateway: String? = null,
        val ip: String? = null,
        val leaseDuration: Int? = null,
        val netmask: String? = null,
        val serverAddress: String? = null,
    )

    // The battery (BATTERY_CHANGED) as the payload's BT_ keys name it.
    class Bluetooth(
        val level: Int? = null,
        val scale: Int? = null,
        val health: Int? = null,
        val plugged: Int? = null,
        val status: Int? = null,
        val tech: String? = null,
        val temp: Int? = null,
        val volt: Int? = null,
        val present: Boolean? = null,
        val currentAverage: Int? = null,
        val currentNow: Int? = null,
        val chargeCounter: Long? = null,
        val energyCounter: Long? = null,
        val chargingCycleCount: Int? = null,
    )

    // The GSM cell and its signal.
    class Gsm(
        val cid: Int? = null,
        val lac: Int? = null,
        val mcc: Int? = null,
        val mnc: Int? = null,
        val arfcn: Int? = null,
        val bsic: Int? = null,
        val asu: Int? = null,
        val dbm: Int? = null,
        val level: Int? = null,
    )

    // The LTE cell and its signal.
    class Lte(
        val ci: Int? = null,
        val pci: Int? = null,
        val tac: Int? = null,
        val mcc: Int? = null,
        val mnc: Int? = null,
        val earfcn: Int? = null,
        val asu: Int? = null,
        val rsrq: Int? = null,
        val rssnr: Int? = null,
        val dbm: Int? = null,
        val level: Int? = null,
        val timingAdvance: Int? = null,
        val connectionStatus: Int? = null,
    )

    // The CDMA cell and its signal.
    class Cdma(
        val bsid: Int? = null,
        val sysId: Int? = null,
        val netId: Int? = null,
        val lat: Double? = null,
        val lng: Double? = null,
        val asu: Int? = null,
        val dbm: Int? = null,
        val ecio: Int? = null,
        val level: Int? = null,
        val evdoDbm: Int? = null,
        val evdoEcio: Int? = null,
        val evdoLevel: Int? = null,
        val evdoSnr: Int? = null,
    )

    // The WCDMA cell and its signal.
    class Wcdma(
        val cid: Int? = null,
        val lac: Int? = null,
        val mcc: Int? = null,
        val mnc: Int? = null,
        val psc: Int? = null,
        val uarfcn: Int? = null,
        val asu: Int? = null,
        val dbm: Int? = null,
        val level: Int? = null,
    )

    // Whether the screen is on and locked.
    class Screen(
        val on: Boolean? = null,
        val locked: Boolean? = null,
    )

    // The network type that the status bar shows, and its override.
    class DisplayState(
        val networkType: Int? = null,
        val overrideNetworkType: Int? = null,
        val updateTime: Long? = null,
    )

    // Builds the object inside apply and returns its text. A core part that is null writes no key
    // at all. A part that is present writes its fields through JSONObject.put, which removes the
    // key instead of storing null, so a null code or name leaves its key out too. For example,
    // connectionType 1, Status(true) and a Wi-Fi named home with address 42, with nothing else,
    // give {"CONNECTION_TYPE":1,"IS_SELECTED":true,"WIFI_NAME":"home","WIFI_IP_ADDRESS":42}.
    fun toJsonString(): String = JSONObject().apply {
        // Always written, even when it is the -1 that fromJson uses for a missing type.
        put("CONNECTION_TYPE", connectionType)
        // Status carries only its flag, so it is written as a bare boolean under IS_SELECTED.
        status?.let { put("IS_SELECTED", it.isSelected) }
        // A NetworkInfo whose code and name are both null writes neither key, so fromJson reads it
        // back as a null networkInfo rather than an empty one.
        networkInfo?.let { put("NETWORK_CODE", it.code); put("NETWORK_NAME", it.name) }
        // The same rule holds for the Wi-Fi: an address of 0 is still written, since only null
        // drops a key.
        wifiInfo?.let { put("WIFI_NAME", it.name); put("WIFI_IP_ADDRESS", it.ipAddress) }
        // fromJson tests only LATITUDE. A location with a null latitude writes at most LONGITUDE
        // and is read back as null, and one with only a latitude comes back with longitude NaN,
        // the default of optDouble.
        locationInfo?.let { put("LATITUDE", it.latitude); put("LONGITUDE", it.longitude) }
    }.toString()

    // fromJson reads the keys that toJsonString writes. A missing CONNECTION_TYPE becomes -1, and
    // each part is built only when at least one of its keys is present. IS_SELECTED goes through
    // getBoolean, which throws JSONException when the value cannot be read as a boolean.
    companion object {
        // Lets Java callers write ResultItem.fromJson(json) without going through Companion.
        @JvmStatic
        fun fromJson(json: JSONObject): ResultItem = ResultItem(
            json.optInt("CONNECTION_TYPE", -1),
            if (json.has("IS_SELECTED")) Status(json.getBoolean("IS_SELECTED")) else null,
            if (json.has("NETWORK_CODE") || json.has("NETWORK_NAME"))
                NetworkInfo(json.optIntOrNull("NETWORK_CODE"), json.optStringOrNull("NETWORK_NAME")) else null,
            if (json.has("WIFI_NAME") || json.has("WIFI_IP_ADDRESS"))
                WifiInfo(json.optStringOrNull("WIFI_NAME"), json.optIntOrNull("WIFI_IP_ADDRESS")) else null,
            if (json.has("LATITUDE")) LocationInfo(json.optDouble("LATITUDE"), json.optDouble("LONGITUDE")) else null
        )
    }
}
