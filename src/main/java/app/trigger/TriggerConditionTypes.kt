/*
 * Declares the enums that link each ConditionType to the constant a trigger class branches on.
 * createTriggers scans them in a fixed order and takes the first constant whose triggerType equals
 * the wanted condition. No ConditionType appears in more than one enum here, so the scan order
 * does not change the result. Reordering constants changes ordinals, which matters wherever a
 * trigger branches on them.
 */
package app.trigger

/*
 * The per-trigger type enums that TriggerCondition, WifiConnectedTrigger and DeviceEventTrigger
 * branch on, each constant with the ConditionType it raises (createTriggers finds the constant by
 * it). The names are the ones the conditions use; their constants are the branches they take.
 */

/** App standby buckets, with UsageStatsManager's raw value of each (STANDBY_BUCKET_*). */
enum class AppStandbyBucketTriggerType(val triggerType: ConditionType, val rawBucketValue: Int) {
    /**
     * Raw values rise as the app is used less, from 10 for active up to 45 for restricted.
     */
    ACTIVE(ConditionType.APP_BUCKET_ACTIVE, 10),
    WORKING_SET(ConditionType.APP_BUCKET_WORKING_SET, 20),
    FREQUENT(ConditionType.APP_BUCKET_FREQUENT, 30),
    RARE(ConditionType.APP_BUCKET_RARE, 40),
    RESTRICTED(ConditionType.APP_BUCKET_RESTRICTED, 45)
}

/** Mobile network generations (NetworkGenerationTrigger). */
enum class FlagParcelable(val triggerType: ConditionType) {
    /**
     * The constants come in connected and disconnected pairs per generation, with mmWave and
     * standalone pairs for 5G and a lone FIVE_G_AVAILABLE that has no opposite.
     */
    TWO_G_CONNECTED(ConditionType.TWO_G_CONNECTED),
    TWO_G_DISCONNECTED(ConditionType.TWO_G_DISCONNECTED),
    THREE_G_CONNECTED(ConditionType.THREE_G_CONNECTED),
    THREE_G_DISCONNECTED(ConditionType.THREE_G_DISCONNECTED),
    FOUR_G_CONNECTED(ConditionType.FOUR_G_CONNECTED),
    FOUR_G_DISCONNECTED(ConditionType.FOUR_G_DISCONNECTED),
    FIVE_G_CONNECTED(ConditionType.FIVE_G_CONNECTED),
    FIVE_G_DISCONNECTED(ConditionType.FIVE_G_DISCONNECTED),
    FIVE_G_AVAILABLE(ConditionType.FIVE_G_AVAILABLE),
    FIVE_G_MMWAVE_ENABLED(ConditionType.FIVE_G_MMWAVE_ENABLED),
    FIVE_G_MMWAVE_DISABLED(ConditionType.FIVE_G_MMWAVE_DISABLED),
    FIVE_G_STANDALONE_CONNECTED(ConditionType.FIVE_G_STANDALONE_CONNECTED),
    FIVE_G_STANDALONE_DISCONNECTED(ConditionType.FIVE_G_STANDALONE_DISCONNECTED)
}

enum class NetworkBlockedTriggerType(val triggerType: ConditionType) {
    /**
     * Both states share one NetworkBlockedTrigger over the NetworkRepository.
     */
    NETWORK_BLOCKED(ConditionType.NETWORK_BLOCKED),
    NETWORK_UNBLOCKED(ConditionType.NETWORK_UNBLOCKED)
}

/** Any network (Wi-Fi or mobile) connected or not. */
enum class NetworkTriggerType(val triggerType: ConditionType) {
    CONNECTED(ConditionType.NETWORK_CONNECTED),
    DISCONNECTED(ConditionType.NETWORK_DISCONNECTED)
}

/** The mobile network connected or not. */
enum class UploadTask(val triggerType: ConditionType) {
    /**
     * Names such as CONNECTED and DISCONNECTED repeat across NetworkTriggerType, this enum and
     * PowerConnectedTriggerType, so references must name the enum.
     */
    CONNECTED(ConditionType.CELLULAR_CONNECTED),
    DISCONNECTED(ConditionType.CELLULAR_DISCONNECTED)
}

enum class BatteryStateTriggerType(val triggerType: ConditionType) {
    /**
     * Both constants match against one BatteryStatus source that the battery low and okay
     * broadcasts tell.
     */
    OK(ConditionType.BATTERY_OK),
    LOW(ConditionType.BATTERY_LOW)
}

enum class ScreenStateTriggerType(val triggerType: ConditionType) {
    /**
     * These follow the screen on and off broadcasts, not the unlock state, which
     * APP_ACTIVE_OR_SCREEN_UNLOCKED covers.
     */
    SCREEN_ON(ConditionType.SCREEN_ON),
    SCREEN_OFF(ConditionType.SCREEN_OFF)
}

enum class PowerConnectedTriggerType(val triggerType: ConditionType) {
    CONNECTED(ConditionType.POWER_CONNECTED),
    DISCONNECTED(ConditionType.POWER_DISCONNECTED)
}

enum class LocationSettingsTriggerType(val triggerType: ConditionType) {
    /**
     * Each of the two states comes in mandatory and optional forms, making four constants.
     */
    LOCATION_ENABLED_MANDATORY(ConditionType.LOCATION_ENABLED_MANDATORY),
    LOCATION_ENABLED_OPTIONAL(ConditionType.LOCATION_ENABLED_OPTIONAL),
    LOCATION_DISABLED_MANDATORY(ConditionType.LOCATION_DISABLED_MANDATORY),
    LOCATION_DISABLED_OPTIONAL(ConditionType.LOCATION_DISABLED_OPTIONAL)
}

enum class LocationTriggerType(val triggerType: ConditionType) {
    LOCATION_HAS_IMPROVED(ConditionType.LOCATION_HAS_IMPROVED),
    LOCATION_EXPIRED(ConditionType.LOCATION_EXPIRED)
}

/** A cell of each radio among the device's cells (the cell source). */
enum class LocationDefaults(val triggerType: ConditionType) {
    /**
     * There is one constant per radio; each condition builds its own TriggerSource over a new
     * TelephonyManager2.
     */
    GSM_CELL(ConditionType.GSM_CELL),
    LTE_CELL(ConditionType.LTE_CELL),
    NR_CELL(ConditionType.NR_CELL),
    CDMA_CELL(ConditionType.CDMA_CELL),
    WCDMA_CELL(ConditionType.WCDMA_CELL)
}

/** Audio call states. */
enum class BundleResult2(val triggerType: ConditionType) {
    /**
     * These form three pairs, for any call, a telephony call and a VoIP call, each with its
     * negation.
     */
    AUDIO_ON_CALL(ConditionType.AUDIO_ON_CALL),
    AUDIO_NOT_ON_CALL(ConditionType.AUDIO_NOT_ON_CALL),
    AUDIO_ON_TELEPHONY_CALL(ConditionType.AUDIO_ON_TELEPHONY_CALL),
    AUDIO_NOT_ON_TELEPHONY_CALL(ConditionType.AUDIO_NOT_ON_TELEPHONY_CALL),
    AUDIO_ON_VOIP_CALL(ConditionType.AUDIO_ON_VOIP_CALL),
    AUDIO_NOT_ON_VOIP_CALL(ConditionType.AUDIO_NOT_ON_VOIP_CALL)
}

/** Wi-Fi switched on or off. */
enum class AppConfig(val triggerType: ConditionType) {
    /**
     * Both are fed through a NetworkEventStabiliser rather than straight from the Wi-Fi state
     * broadcast.
     */
    ON(ConditionType.WIFI_ON),
    OFF(ConditionType.WIFI_OFF)
}

/** WifiConnectedTrigger branches on the ordinal: connected, SSID match, disconnected. */
enum class WifiConnectedTriggerType(val triggerType: ConditionType) {
    /**
     * Inserting or moving a constant here shifts the ordinals that WifiConnectedTrigger branches
     * on.
     */
    CONNECTED(ConditionType.WIFI_CONNECTED),
    CONNECTED_TO_SSID(ConditionType.WIFI_CONNECTED_TO_SSID),
    DISCONNECTED(ConditionType.WIFI_DISCONNECTED)
}

enum class ConnectionChangedTriggerType(val triggerType: ConditionType) {
    /**
     * This enum and WifiScanTriggerType have one constant each and are built by their own when
     * branches, before the enum scan.
     */
    CONNECTION_CHANGED(ConditionType.CONNECTION_CHANGED)
}

enum class WifiScanTriggerType(val triggerType: ConditionType) {
    WIFI_SCAN(ConditionType.WIFI_SCAN)
}
