/*
 * Each TriggerCondition pairs a data source with two lambdas: one gives the condition type, the
 * other decides whether a ScheduledTask is accepted. Each secondary constructor takes one enum
 * value and one status object, and builds an acceptance lambda that reads live state from that
 * object. createTrigger and accepts just invoke those lambdas, so device state is read again on
 * every call rather than captured at construction. Only the location constructor uses the task
 * argument; every other lambda ignores it. Several lambdas cast the wrapped data source to a
 * concrete type, which throws ClassCastException if the wrong source was passed in.
 */
package app.trigger

import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.telephony.CellIdentityNr
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import androidx.media3.common.f
import app.config2.ConnectionState
import app.config2.LocationConfig
import app.network.NetworkGeneration as NetworkType
import app.networkstate.NetworkRepository
import app.telephony2.NrRestriction as NrRestrictionState
import task.ScheduledTask
import app.status.AudioStatus
import app.status.BatteryStatus
import app.status.CellularStatus
import app.status.LocationSource
import app.status.LocationStatus
import app.status.NetworkStatus
import app.status.ScreenStatus
import app.system.ComponentContainer
import telephony.listener.TelephonyManager2
import trigger.TriggerSource as TaskCondition

/**
 * The private primary constructor is reached only through the secondary constructors, which supply
 * matching triggerType and task lambdas.
 */
class TriggerCondition private constructor(
    dataSource: f,
    val triggerType: () -> ConditionType,
    val task: (ScheduledTask) -> Boolean
) : TaskCondition(dataSource) {

    /**
     * Accepts when the current standby bucket number is at or below the configured raw value, for
     * example current 10 against raw 20 gives true. An unknown (null) bucket always accepts. The
     * wrapped source must be a ComponentContainer.
     */
    constructor(
        dataSource: TriggerSource,
        appStandbyBucketTriggerType: AppStandbyBucketTriggerType
    )
    :this(dataSource = dataSource, triggerType = { appStandbyBucketTriggerType.triggerType }, task = {
        val bucket = appStandbyBucketTriggerType.rawBucketValue
        val currentBucket: Number? = (dataSource.dataSource as ComponentContainer).appStandbyBucket()
        if (currentBucket == null) true
        else {
            currentBucket.toInt() <= bucket
        }
    })

    constructor(
        networkTriggerType: FlagParcelable,
        telephonyManager: NetworkGenerationTrigger
    )
    :this(dataSource = telephonyManager, triggerType = { networkTriggerType.triggerType }, task = {

        when (networkTriggerType) {

            // In each CONNECTED/DISCONNECTED pair, DISCONNECTED is the exact negation, so any
            // other generation, including an unknown one, counts as disconnected.
            FlagParcelable.TWO_G_CONNECTED -> {
                telephonyManager.telephony.networkGeneration() == NetworkType.TWO_G
            }

            FlagParcelable.TWO_G_DISCONNECTED -> {
                telephonyManager.telephony.networkGeneration() != NetworkType.TWO_G
            }

            FlagParcelable.THREE_G_CONNECTED -> {
                telephonyManager.telephony.networkGeneration() == NetworkType.THREE_G
            }

            FlagParcelable.THREE_G_DISCONNECTED -> {
                telephonyManager.telephony.networkGeneration() != NetworkType.THREE_G
            }

            FlagParcelable.FOUR_G_CONNECTED -> {
                telephonyManager.telephony.networkGeneration() == NetworkType.FOUR_G
            }

            FlagParcelable.FOUR_G_DISCONNECTED -> {
                telephonyManager.telephony.networkGeneration() != NetworkType.FOUR_G
            }

            FlagParcelable.FIVE_G_CONNECTED -> {
                telephonyManager.telephony.networkGeneration() == NetworkType.FIVE_G
            }

            FlagParcelable.FIVE_G_DISCONNECTED -> {
                telephonyManager.telephony.networkGeneration() != NetworkType.FIVE_G
            }

            // Inside this branch the local telephonyManager shadows the constructor parameter and
            // refers to the system status object. Any one of three signals makes 5G available: NR
            // state NOT_RESTRICTED, NR state CONNECTED, or a data network type that maps to
            // FIVE_G.
            FlagParcelable.FIVE_G_AVAILABLE -> {
                val telephonyReceiver = telephonyManager.telephony
                val telephonyManager = telephonyReceiver.systemStatus
                val dataNetworkType = telephonyReceiver.dataNetworkType()

                val dcNrRestricted =  telephonyManager.nrState()

                dcNrRestricted == NrRestrictionState.NOT_RESTRICTED.nrValue ||
                        dcNrRestricted == NrRestrictionState.CONNECTED.nrValue ||
                        telephonyManager.networkGenerationOf(dataNetworkType) == NetworkType.FIVE_G
            }

            FlagParcelable.FIVE_G_MMWAVE_ENABLED -> {
                telephonyManager.isFiveGActive()
            }

            FlagParcelable.FIVE_G_MMWAVE_DISABLED -> {
                telephonyManager.isFiveGActive().not()
            }

            // Standalone needs both an NR data network type and enabled settings; the disconnected
            // case below is the De Morgan negation, so either one failing is enough.
            FlagParcelable.FIVE_G_STANDALONE_CONNECTED -> {
                val telephonyReceiver = telephonyManager.telephony
                telephonyReceiver.dataNetworkType() == TelephonyManager.NETWORK_TYPE_NR && telephonyReceiver.settings.isEnabled()
            }

            FlagParcelable.FIVE_G_STANDALONE_DISCONNECTED -> {
                val telephonyReceiver = telephonyManager.telephony
                telephonyReceiver.dataNetworkType() != TelephonyManager.NETWORK_TYPE_NR || !telephonyReceiver.settings.isEnabled()
            }


        }
    })

    /**
     * lastBlocked is nullable, and null counts as unblocked because only an explicit true matches
     * NETWORK_BLOCKED.
     */
    constructor(
        networkBlockedTriggerType: NetworkBlockedTriggerType,
        networkBlocked: NetworkBlockedTrigger
    ): this (dataSource = networkBlocked, triggerType = { networkBlockedTriggerType.triggerType }, task = {
        when (networkBlockedTriggerType) {

            NetworkBlockedTriggerType.NETWORK_BLOCKED -> {
                networkBlocked.lastBlocked == true
            }

            NetworkBlockedTriggerType.NETWORK_UNBLOCKED -> {
                networkBlocked.lastBlocked != true
            }
        }
    })

    constructor(
        networkTriggerType: NetworkTriggerType,
        networkStatus: NetworkStatus
    ): this (dataSource = networkStatus, triggerType = { networkTriggerType.triggerType }, task = {
        when (networkTriggerType) {
            // CONNECTED needs either of the two connectionState queries to report CONNECTED.
            // DISCONNECTED needs both to report DISCONNECTED. When neither query reports either
            // value, both trigger types return false.
            NetworkTriggerType.CONNECTED -> {
                if (networkStatus.connectivity.connectionState(1, 1) == ConnectionState.CONNECTED ||
                    networkStatus.connectivity.connectionState(0, 0) == ConnectionState.CONNECTED) {
                    true
                } else {
                    false
                }
            }
            NetworkTriggerType.DISCONNECTED -> {
                if (networkStatus.connectivity.connectionState(0, 0) == ConnectionState.DISCONNECTED &&
                    networkStatus.connectivity.connectionState(1, 1) == ConnectionState.DISCONNECTED) {
                    true
                } else {
                    false
                }
            }
        }
    })

    constructor(
        cellularTriggerType: UploadTask,
        cellularStatus: CellularStatus
    ): this (dataSource = cellularStatus, triggerType = { cellularTriggerType.triggerType }, task = {
        when (cellularTriggerType) {
            // The else branch covers every value other than CONNECTED and checks only the (0, 0)
            // query.
            UploadTask.CONNECTED -> {
                cellularStatus.connectivity.connectionState(0, 0) == ConnectionState.CONNECTED
            }
            else -> {
                cellularStatus.connectivity.connectionState(0, 0) == ConnectionState.DISCONNECTED
            }
        }
    })

    /**
     * Passing a null receiver to registerReceiver returns the last sticky battery broadcast
     * without registering anything. A missing intent or missing extras default to 1/1, which reads
     * as 100%. For example, level 37 with scale 100 gives 37%.
     */
    constructor(
        batteryStateTriggerType: BatteryStateTriggerType,
        batteryState: BatteryStatus
    ): this (dataSource = batteryState, triggerType = { batteryStateTriggerType.triggerType }, task = {
        val intent: Intent? = batteryState.context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, 1) ?: 1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, 1) ?: 1
        // Battery level as a percentage of the reported scale
        val batteryPercentage = level * 100f / scale

        when (batteryStateTriggerType) {

            // The threshold is strict: exactly 15% is not OK and falls into the else branch. Every
            // non-OK value uses that branch.
            BatteryStateTriggerType.OK -> {
                batteryPercentage > 15f
            }

            else -> {
                batteryPercentage <= 15f
            }

        }
    })

    constructor(
        screenStateTriggerType: ScreenStateTriggerType,
        dataSource: TriggerSource
    ): this (dataSource = dataSource, triggerType = { screenStateTriggerType.triggerType }, task = {

        when (screenStateTriggerType) {

            // The cast is repeated on every evaluation, so the source passed in must wrap a
            // ScreenStatus.
            ScreenStateTriggerType.SCREEN_ON -> {
                val screenStatus = dataSource.dataSource as ScreenStatus
                screenStatus.isScreenOn()
            }

            ScreenStateTriggerType.SCREEN_OFF -> {
                val screenStatus = dataSource.dataSource as ScreenStatus
                screenStatus.isScreenOn().not()
            }
        }
     })


    /**
     * Every value other than CONNECTED is treated as the disconnected case.
     */
    constructor(
        powerConnectedTriggerType: PowerConnectedTriggerType,
        batteryState: BatteryStatus
    ): this(dataSource = batteryState, triggerType = { powerConnectedTriggerType.triggerType }, task = {

        when (powerConnectedTriggerType) {

            PowerConnectedTriggerType.CONNECTED -> {
                batteryState.isPowerConnected()
            }

            else -> {
                batteryState.isPowerConnected().not()
            }
        }
    })

    constructor(
        locationSettingTriggerType: LocationSettingsTriggerType,
        locationStatus: LocationStatus
    ): this(dataSource = locationStatus, triggerType = { locationSettingTriggerType.triggerType }, task = {

        when (locationSettingTriggerType) {
            // The optional variants accept whatever the location setting is; only the mandatory
            // ones read it.
            LocationSettingsTriggerType.LOCATION_ENABLED_OPTIONAL -> {
                true
            }

            LocationSettingsTriggerType.LOCATION_DISABLED_OPTIONAL -> {
                true
            }

            LocationSettingsTriggerType.LOCATION_ENABLED_MANDATORY -> {
                (locationStatus.settings.config as LocationConfig).enabled
            }

            // Both mandatory variants read the enabled flag from settings config cast to
            // LocationConfig.
            LocationSettingsTriggerType.LOCATION_DISABLED_MANDATORY -> {
                !(locationStatus.settings.config as LocationConfig).enabled
            }
        }
    })

        /**
         * The task being evaluated is passed to isLocationImproved, and LOCATION_EXPIRED is simply
         * its negation.
         */
        constructor(
        locationTriggerType: LocationTriggerType,
        locationSource: LocationSource
    ): this (dataSource = locationSource, triggerType = { locationTriggerType.triggerType }, task = { task ->

        when (locationTriggerType) {

            LocationTriggerType.LOCATION_HAS_IMPROVED -> {
                locationSource.isLocationImproved(task)
            }

            LocationTriggerType.LOCATION_EXPIRED -> {
                !locationSource.isLocationImproved(task)
            }

        }
    })

    constructor(
        locationDefaults: LocationDefaults,
        dataSource: TriggerSource
    ):this (dataSource = dataSource, triggerType = { locationDefaults.triggerType }, task = {
        val telephonyManager2 = dataSource.dataSource as TelephonyManager2

        when (locationDefaults) {
            // NR_CELL matches when at least one CellInfoNr has an NRARFCN inside the inclusive
            // range. For example, with range 100..200, a cell at 150 matches and a cell at 250
            // does not. When settings are disabled, every cell returns false, and an empty cell
            // list also gives false.
            LocationDefaults.NR_CELL -> {
                val nrRange = telephonyManager2.nrRange
                telephonyManager2.cellInfos().any { cell ->
                    if (telephonyManager2.settings.isEnabled().not()) return@any false
                    if (cell is CellInfoNr) {
                        val lowerRange = nrRange.first
                        val upperRange = nrRange.last
                        // An unset range (0..0) accepts any NR cell
                        val bounds = ((lowerRange == 0L && upperRange == 0L) ||
                                ((cell.cellIdentity as CellIdentityNr).nrarfcn.toLong() in lowerRange..upperRange))
                        return@any bounds
                    }
                    return@any false
                }
            }
            // The remaining cell types only check that at least one reported cell has the matching
            // class; an empty list gives false.
            LocationDefaults.LTE_CELL -> {
                telephonyManager2.cellInfos().any {
                    it is CellInfoLte
                }
            }
            LocationDefaults.GSM_CELL -> {
                telephonyManager2.cellInfos().any {
                    it is CellInfoGsm
                }
            }
            LocationDefaults.CDMA_CELL -> {
                telephonyManager2.cellInfos().any {
                    it is CellInfoCdma
                }
            }
            LocationDefaults.WCDMA_CELL -> {
                telephonyManager2.cellInfos().any {
                    it is CellInfoWcdma
                }
            }
        }
    })

    /**
     * MODE_RINGTONE and MODE_CALL_SCREENING are counted in both groups. A ringing or screened call
     * therefore satisfies both the telephony and the VoIP variants, and fails both NOT variants.
     */
    constructor(
        audioStateTriggerType: BundleResult2,
        audioStatus: AudioStatus
    ): this(dataSource = audioStatus, triggerType = { audioStateTriggerType.triggerType }, task = {
        val isTelephoneCallCellular =
            audioStatus.audioManager.mode == AudioManager.MODE_RINGTONE ||
                    audioStatus.audioManager.mode == AudioManager.MODE_IN_CALL ||
                    audioStatus.audioManager.mode == AudioManager.MODE_CALL_SCREENING ||
                    audioStatus.audioManager.mode == AudioManager.MODE_CALL_REDIRECT

        val isTelephoneCallVOIP =
            audioStatus.audioManager.mode == AudioManager.MODE_RINGTONE ||
                    audioStatus.audioManager.mode == AudioManager.MODE_COMMUNICATION_REDIRECT ||
                    audioStatus.audioManager.mode == AudioManager.MODE_IN_COMMUNICATION ||
                    audioStatus.audioManager.mode == AudioManager.MODE_CALL_SCREENING

        when (audioStateTriggerType) {
            // The on-call check is true when either group matches; AUDIO_NOT_ON_CALL is its
            // negation.
            BundleResult2.AUDIO_ON_CALL -> {
                isTelephoneCallCellular || isTelephoneCallVOIP
            }

            BundleResult2.AUDIO_NOT_ON_CALL -> {
                (isTelephoneCallCellular || isTelephoneCallVOIP).not()
            }

            BundleResult2.AUDIO_ON_TELEPHONY_CALL -> {
                isTelephoneCallCellular
            }

            BundleResult2.AUDIO_NOT_ON_TELEPHONY_CALL -> {
                isTelephoneCallCellular.not()
            }

            BundleResult2.AUDIO_ON_VOIP_CALL -> {
                isTelephoneCallVOIP
            }

            BundleResult2.AUDIO_NOT_ON_VOIP_CALL -> {
                isTelephoneCallVOIP.not()
            }
        }
    })

    /**
     * The wrapped source must be a NetworkRepository whose wifiManager is a WifiManager. ON checks
     * that Wi-Fi is enabled, and every other value checks that it is disabled.
     */
    constructor(
        appConfig: AppConfig,
        dataSource: TriggerSource
    ) : this (dataSource = dataSource, triggerType = { appConfig.triggerType }, task = {
        when (appConfig) {
            AppConfig.ON -> {
                ((dataSource.dataSource as NetworkRepository).wifiManager as WifiManager).isWifiEnabled
            }
            else -> {
                ((dataSource.dataSource as NetworkRepository).wifiManager as WifiManager).isWifiEnabled.not()
            }
        }
    })

    override fun createTrigger() : ConditionType {
        return triggerType.invoke()
    }

    /**
     * Evaluates the stored lambda on each call, so the result reflects state at the time accepts
     * is called.
     */
    override fun accepts(task: ScheduledTask): Boolean {
        return this.task.invoke(task)
    }



}
