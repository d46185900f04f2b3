/*
 * Builds the runtime pieces of a task from its config. createJob maps a job name to a JobType and
 * wraps the test building in a Job. createTriggers maps each trigger name to a ConditionType, then
 * to a condition bound to a device-state source. Every build reaches the SDK through
 * ServiceLocator.sdkComponent rather than constructor arguments, so the SDK must be set up before
 * either is called. Sources driven by broadcasts register a receiver on the SDK's context as they
 * are built, and each call adds new receivers that stay for that context's life.
 */
package app.trigger

import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.wifi.WifiManager
import androidx.core.content.ContextCompat
import androidx.media3.common.f
import app.config2.AdBaseTriggerConfig
import app.network.state.NetworkEvent
import app.player.VideoInfoProvider
import app.networkstate.NetworkRepository
import app.sensing.NetworkEventStabiliser
import app.status.AudioStatus
import app.status.BatteryStatus
import app.status.CellularStatus
import app.status.LocationSource
import app.status.LocationStatus
import app.status.NetworkConnectivity
import app.status.NetworkStatus
import app.assistant.ConnectivityAssistantTask
import app.jobs.ResultMappers
import app.network.ServiceHolder
import app.network.monitor.ScreenStatus
import app.recipe.RecipeEvaluator
import app.sdk2.DeviceSdk
import app.sdk2.ServiceFactory
import app.sdk2.ServiceLocator
import app.system.ComponentContainer
import app.sensing.DeviceHelper
import app.telemetry.DeviceConnectionJsonMapper
import app.validation.KeyValidator
import config.mapper.ConfigMapper
import data.DeviceConnectionRepository
import data.DeviceDataSource
import data.WifiDataSource
import evrovia.FeatureInfo
import job.Job
import location.LocationRepository
import measurement.BaseTestTask
import measurement.BatteryTaskRecord
import measurement.CoreTest
import measurement.DownloadSpeedTest
import measurement.ErrorReporter
import measurement.HttpHeadLatencyTest
import measurement.IcmpTest
import measurement.JobType
import measurement.LocationTaskRecord
import measurement.NetworkTestTask
import measurement.PublicIpTest
import measurement.SendResultsTest
import telephony.listener.TelephonyManager2
import trigger.TriggerSource
import traceroute.Traceroute

/**
 * Makes the parts of a task that its config names: its jobs (through JobInputParser) and its
 * triggers.
 */
class TelephonyFactory {

    /**
     * The job of the type the name gives, or null for a name of no job type, which the task then
     * goes without.
     */
    fun createJob(name: String, taskName: String): Job? =
        JobType.values().firstOrNull { it.name == name }?.let { Job(name, it) { createTest(it, taskName) } }

    // The test of a job type whose test is in the build, made on the SDK's context and config.
    private fun createTest(jobType: JobType, taskName: String): BaseTestTask? {
        // The SDK is read each time a test is built.
        val sdk = ServiceLocator.sdkComponent
        // JobType constants with no branch below, CONCURRENT_JOB among them, give null.
        return when (jobType) {
            // LATENCY and UPLOAD_SPEED both build ErrorReporter, through two different
            // constructors chosen by their argument lists; each gets its own
            // DeviceConnectionJsonMapper.
            JobType.LATENCY -> ErrorReporter(
                sdk.context(), sdk.networkStateRepository(), this, DeviceConnectionJsonMapper(), sdk.eventRecorder(), DeviceHelper(),
                ConfigMapper(sdk.getCrashReporter(), 0), taskName, sdk.sharedJobDataRepository(), sdk.jobIdFactory(),
                sdk.connectionSwitcherFactory(), sdk.continuousNetworkDetector(), sdk.serviceStateDetector(), sdk.getScheduledJobFactory(),
                sdk.connectionRepository()
            )
            // The upload test gets the crash reporter twice: directly and inside its ConfigMapper.
            JobType.UPLOAD_SPEED -> ErrorReporter(
                sdk.context(), sdk.getScheduledJobFactory(), ConfigMapper(sdk.getCrashReporter(), 0), DeviceConnectionJsonMapper(),
                sdk.sharedJobDataRepository(), this, sdk.networkStateRepository(), DeviceHelper(), sdk.connectionSwitcherFactory(),
                sdk.serviceStateDetector(), sdk.getCrashReporter(), sdk.eventRecorder(), sdk.continuousNetworkDetector(),
                sdk.connectionRepository(), sdk.jobIdFactory(), taskName
            )
            // Every test gets a new DeviceHelper, so none is shared between tests.
            JobType.DOWNLOAD_SPEED -> DownloadSpeedTest(sdk.context(), ConfigMapper(sdk.getCrashReporter(), 0), DeviceHelper(), taskName)
            JobType.PUBLIC_IP -> PublicIpTest(DeviceHelper(), taskName)
            JobType.CORE -> CoreTest(sdk.context(), DeviceHelper(), taskName)
            JobType.SEND_RESULTS -> SendResultsTest(DeviceHelper(), taskName)
            JobType.UDP -> LocationTaskRecord(DeviceHelper(), taskName)
            JobType.UDP_VERIFICATION -> BatteryTaskRecord(DeviceHelper(), taskName)
            // The three ICMP types share one test class, which receives the job type's name to
            // tell them apart.
            JobType.THROUGHPUT_ICMP, JobType.THROUGHPUT_ICMP_PING, JobType.THROUGHPUT_ICMP_TRACEROUTE ->
                IcmpTest(jobType.name, DeviceHelper(), taskName)
            JobType.HTTP_HEAD_LATENCY -> HttpHeadLatencyTest(DeviceHelper(), taskName)
            // THROUGHPUT_SERVER_RESPONSE and TRACEROUTE both build NetworkTestTask, through
            // different constructors.
            JobType.THROUGHPUT_SERVER_RESPONSE -> NetworkTestTask(
                sdk.context(), sdk.getScheduledJobFactory(), DeviceHelper(), KeyValidator(), sdk.jobIdFactory(), sdk.eventRecorder(),
                sdk.continuousNetworkDetector(), sdk.serviceStateDetector(), LocationRepository(sdk.context()), sdk.connectionRepository(),
                taskName
            )
            // The traceroute library pings with the SDK's ping program (FeatureInfo.pingBinary).
            JobType.TRACEROUTE -> NetworkTestTask(
                DeviceHelper(), Traceroute(FeatureInfo.pingBinary(false)), sdk.eventRecorder(), sdk.continuousNetworkDetector(),
                sdk.serviceStateDetector(), sdk.sharedJobDataRepository(), sdk.getCrashReporter(), sdk.connectionRepository(),
                sdk.jobIdFactory(), taskName
            )
            // The assistant gets two separate ResultMappers instances: one inside its
            // RecipeEvaluator, and one that supplies its result mapper.
            JobType.CONNECTIVITY_ASSISTANT -> ConnectivityAssistantTask(
                ServiceHolder(sdk.sharedJobDataRepository(), RecipeEvaluator(ResultMappers()), sdk.configRepository()), DeviceHelper(),
                sdk.context(), ResultMappers().assistantJobResultMapper, sdk.jobIdFactory(), taskName
            )
            JobType.VIDEO -> VideoInfoProvider(DeviceHelper(), taskName)
            else -> null
        }
    }

    /** The SDK's telephony on the device's telephony service, as a test reads it. */
    fun createTelephony(): TelephonyManager2 = TelephonyManager2(ServiceLocator.sdkComponent.telephonyManager())

    /** The telephony that a network id tracker follows the network type with. */
    fun getTelephonyManager(): TelephonyManager2 = createTelephony()

    // The jobs of one config entry, run together as one job.
    fun createJobGroup(taskName: String, jobs: List<Job>): Job =
        Job(JobType.CONCURRENT_JOB.name, JobType.CONCURRENT_JOB, jobs)

    /**
     * The triggers of the names a task's config gives: each a condition (its ConditionType's name)
     * over a source of device state that tells the task scheduler when the state changes: the
     * app's visibility (APP_BACKGROUND, APP_FOREGROUND, APP_LIFECYCLE), the app being active or the
     * screen unlocked, and each condition of the per-trigger type enums on its source. A source
     * that the code registers nowhere is told by the broadcast of its change (onBroadcast); the
     * app standby bucket, audio call and location improved conditions have none and are checked
     * when another source of the task fires. A name of no condition gives no trigger, and the task
     * goes without it.
     */
    fun createTriggers(names: List<AdBaseTriggerConfig>): List<TriggerSource> = names.mapNotNull { name ->
        val sdk = ServiceLocator.sdkComponent
        // The context and type are looked up per name, so each trigger is built independently of
        // the others.
        val context = sdk.context()
        // When neither a branch nor an enum matches this type, the when yields null and mapNotNull
        // drops the entry.
        val type = TriggerTypeLookup.fromName(name)
        // The lazy delegates build these objects only for branches that use them, and at most once
        // per name.
        val connectivity by lazy { NetworkConnectivity(context) }
        val repository by lazy { NetworkRepository(context) }
        when (type) {
            // The three visibility conditions each get a new AppLifecycleSource over the same
            // repository; 0, 1 and 2 follow the three ConditionTypes in order.
            ConditionType.APP_BACKGROUND -> AppStateCondition(AppLifecycleSource(sdk.appVisibilityRepository()), 0)
            ConditionType.APP_FOREGROUND -> AppStateCondition(AppLifecycleSource(sdk.appVisibilityRepository()), 1)
            ConditionType.APP_LIFECYCLE -> AppStateCondition(AppLifecycleSource(sdk.appVisibilityRepository()), 2)
            // The object that ServiceFactory(sdk, 0) returns is cast to ScreenUnlockDataSource,
            // and any other type throws ClassCastException.
            ConditionType.APP_ACTIVE_OR_SCREEN_UNLOCKED -> AppStateCondition(ServiceFactory(sdk, 0)() as ScreenUnlockDataSource)
            // Boot and shutdown each use a new DeviceDataSource told by the matching system
            // broadcast, through different DeviceEventTrigger constructors.
            ConditionType.DEVICE_BOOT -> DeviceEventTrigger(onBroadcast(context, DeviceDataSource(), Intent.ACTION_BOOT_COMPLETED))
            ConditionType.DEVICE_SHUTDOWN -> DeviceEventTrigger(onBroadcast(context, DeviceDataSource(), Intent.ACTION_SHUTDOWN), 0)
            // Scan results reach the trigger through the DeviceDataSource that the scan-results
            // broadcast tells.
            ConditionType.WIFI_SCAN -> DeviceEventTrigger(WifiScanTriggerType.WIFI_SCAN,
                onBroadcast(context, DeviceDataSource(), WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
            // No receiver is registered for this one; its own connection repository, the shared
            // NetworkRepository and a stabiliser feed it.
            ConditionType.CONNECTION_CHANGED -> DeviceEventTrigger(ConnectionChangedTriggerType.CONNECTION_CHANGED,
                ConnectionChangedTrigger(DeviceConnectionRepository(context), repository, NetworkEventStabiliser()))
            else -> AppStandbyBucketTriggerType.values().find { it.triggerType == type }?.let {
                // The ?: chain tries each per-trigger enum in turn. The first enum with a constant
                // carrying this ConditionType builds the condition, and later enums are not
                // searched.
                TriggerCondition(TriggerSource(ComponentContainer(context.getSystemService(UsageStatsManager::class.java), DeviceSdk(0), context.packageName)), it)
            } ?: LocationDefaults.values().find { it.triggerType == type }?.let {
                // Cell conditions and network-generation conditions each get a new
                // TelephonyManager2 wrapper.
                TriggerCondition(it, TriggerSource(createTelephony()))
            } ?: FlagParcelable.values().find { it.triggerType == type }?.let {
                TriggerCondition(it, NetworkGenerationTrigger(createTelephony(), repository))
            } ?: NetworkBlockedTriggerType.values().find { it.triggerType == type }?.let {
                // Both blocked states watch the lazily built NetworkRepository, with no receiver
                // of their own.
                TriggerCondition(it, NetworkBlockedTrigger(repository))
            } ?: ScreenStateTriggerType.values().find { it.triggerType == type }?.let {
                // One ScreenStatus source is told by both the screen-on and screen-off broadcasts;
                // the condition's constant decides which state it matches.
                TriggerCondition(it, onBroadcast(context, TriggerSource(app.status.ScreenStatus(context)), Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF))
            } ?: AppConfig.values().find { it.triggerType == type }?.let {
                // Wi-Fi switched on or off reaches the source through the stabiliser.
                val stabiliser = NetworkEventStabiliser()
                // The stabiliser is shared: the receiver below feeds it, and it is also passed to
                // the source.
                val source = TriggerSource(repository, stabiliser)
                // This receiver calls the stabiliser instead of the source's m(), so it uses the
                // lambda form of onBroadcast.
                onBroadcast(context, WifiManager.WIFI_STATE_CHANGED_ACTION) { stabiliser.onNetworkEvent(NetworkEvent.WIFI_ON_OFF) }
                TriggerCondition(it, source)
            } ?: NetworkTriggerType.values().find { it.triggerType == type }?.let {
                // Network and cellular conditions both listen to the connectivity broadcast, each
                // with its own status object over the lazily built NetworkConnectivity.
                TriggerCondition(it, onBroadcast(context, NetworkStatus(connectivity), CONNECTIVITY_ACTION))
            } ?: UploadTask.values().find { it.triggerType == type }?.let {
                TriggerCondition(it, onBroadcast(context, CellularStatus(connectivity), CONNECTIVITY_ACTION))
            } ?: BatteryStateTriggerType.values().find { it.triggerType == type }?.let {
                // Low and okay battery broadcasts tell one BatteryStatus; power connect and
                // disconnect get a separate one.
                TriggerCondition(it, onBroadcast(context, BatteryStatus(context), Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY))
            } ?: PowerConnectedTriggerType.values().find { it.triggerType == type }?.let {
                TriggerCondition(it, onBroadcast(context, BatteryStatus(context), Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED))
            } ?: LocationSettingsTriggerType.values().find { it.triggerType == type }?.let {
                // Location on and off use the system's providers-changed broadcast, as
                // LocationService does.
                TriggerCondition(it, onBroadcast(context, LocationStatus(context), android.location.LocationManager.PROVIDERS_CHANGED_ACTION))
            } ?: LocationTriggerType.values().find { it.triggerType == type }?.let {
                TriggerCondition(it, LocationSource(context))
            } ?: BundleResult2.values().find { it.triggerType == type }?.let {
                TriggerCondition(it, AudioStatus(context.getSystemService(AudioManager::class.java)))
            } ?: WifiConnectedTriggerType.values().find { it.triggerType == type }?.let {
                // Without a Wi-Fi service (the gate) no SSID is read, so an SSID match never holds.
                WifiConnectedTrigger(it, onBroadcast(context, WifiDataSource(connectivity), WifiManager.NETWORK_STATE_CHANGED_ACTION),
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE))
            }
        }
    }

    // The source, told (m()) by each broadcast of the actions from now on.
    private fun <T : f> onBroadcast(context: Context, source: T, vararg actions: String): T {
        // The receiver's lambda captures the source, so the source stays reachable as long as the
        // receiver stays registered.
        onBroadcast(context, *actions) { source.m() }
        // The same source is returned, so one expression can both register the receiver and hand
        // the source to a condition.
        return source
    }

    // The broadcasts of the actions run onReceive, on the app's main thread; system broadcasts
    // reach a receiver that is not exported.
    private fun onBroadcast(context: Context, vararg actions: String, onReceive: () -> Unit) {
        // All actions share one filter and one receiver, so a broadcast of any of them runs
        // onReceive once.
        val filter = IntentFilter()
        actions.forEach { filter.addAction(it) }
        // ContextCompat applies the not-exported flag on every API level; the receiver object is
        // not kept anywhere here.
        ContextCompat.registerReceiver(context, object : BroadcastReceiver() {
            // The intent and context are ignored; only the arrival of a matching broadcast
            // matters.
            override fun onReceive(context: Context, intent: Intent) = onReceive()
        }, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Private to the class; both connectivity-driven sources in createTriggers use the constant.
     */
    private companion object {
        // ConnectivityManager.CONNECTIVITY_ACTION, the framework's connectivity-change broadcast.
        const val CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"
    }
}
