/*
 * Builds ScheduledTask objects from TaskItemConfig entries, or instead carries a media test's
 * dependencies, in one class with two constructors. Both constructors write the same seventeen
 * untyped fields, each named for its two possible occupants, so the constructor used fixes an
 * instance's role. createJob reads the job-role fields back with casts and maps the config's
 * schedule, jobs and triggers through them. It copies the plain settings across and creates a
 * fresh continuous network detector and event recorder for each task. No field changes after
 * construction, so one job-role instance can serve any number of createJob calls.
 */
package app.jobs

// The remainder of ScheduledJobFactory: the job constructor and createJob are built in
// src/main/java/app/jobs/ScheduledJobFactory.kt with the collaborators that are in the build. This
// file stays whole for the media test constructor and for the job constructor's repositories that
// a task's run reads, which come in with that run.

import android.content.Context
import android.telephony.TelephonyManager
import com.google.android.gms.internal.measurement.n4_2
import compat.CompatProvider
import components.ComponentContainer
import app.config2.TaskItemConfig
import connection.ConnectionRepository
import app.consent.GdprConsentStore
import events.ClientBuilder
import io.sentry.internal.debugmeta.c_2
import java.util.concurrent.ThreadFactory
import job.JobIdFactory
import mapping.ScheduleConfigMapper
import media.MediaFactory
import app.brabevik.MonitorSupport
import network.NetworkStateRepository
import permissions.PermissionChecker
import repository.ContinuousNetworkDetectorFactory
import repository.JobResultRepository
import repository.LocationRepository
import repository.TaskStatsRepository
import repository.TrafficStatTagger
import schedule.Schedule
import app.sdk2.DeviceSdk
import sdk.ParentApplicationProvider
import sdk.TutThreadFactory
import app.sensing.DeviceHelper
import stats.NetworkStatsCollectorFactory
import task.ScheduledTask
import app.trigger.TelephonyFactory

// Each field holds either a job scheduling dependency or a media test dependency,
// depending on which constructor created the instance
class ScheduledJobFactory {
    /**
     * Every field is typed Any and cast back at use, so calling createJob on an instance built
     * with the media constructor throws ClassCastException on the first mismatched cast.
     */
    val dateTimeRepositoryOrContext: Any
    /**
     * Read twice in each createJob, once for the execution triggers and once for the interruption
     * triggers, so both lists come from the same factory.
     */
    val triggerFactoryOrPermissionChecker: Any
    /**
     * The same repository reference is passed to every task this factory builds.
     */
    val jobResultRepositoryOrUploadProviderFactory: Any
    /**
     * Cast to Transformer, not to the ScheduleConfigMapper type the constructor takes, and the
     * transform result is cast to Schedule; both casts are checked on every createJob call.
     */
    val scheduleConfigMapperOrVideoResourceGetterFactory: Any
    /**
     * The same container is handed to every task built by this factory.
     */
    val sharedJobDataRepositoryOrNetworkStateRepository: Any
    /**
     * Nullable only because the media constructor accepts a null TelephonyManager; the job
     * constructor always stores a non-null consent store.
     */
    val privacyRepositoryOrTelephonyManager: Any?
    val systemStatusOrDeviceSdk: Any
    /**
     * The factory itself is passed to each task; createJob creates no collector from it, unlike
     * the continuous network detector.
     */
    val taskNetworkStatsCollectorFactoryOrSystemClockCompat: Any
    val taskStatsRepositoryOrTrafficStatTagger: Any
    /**
     * In the job role the value is cast back to c_2 each time a task is built.
     */
    val configRepositoryOrParentApplication: Any
    val locationRepositoryOrThreadFactory: Any
    val connectionRepositoryOrTutThreadFactory: Any
    val ecqResultsRepositoryOrHandlerThreadFactory: Any
    val eventRecorderFactoryOrMedia3VideoPlayerFactory: Any
    /**
     * Passed through unchanged. The task id is not taken from it: createJob adds the name's
     * hashCode to the current time in milliseconds, so a call at 1,000 ms for a name hashing to 5
     * gives id 1,005, and two equal names in the same millisecond give equal ids.
     */
    val jobIdFactoryOrMedia3VideoListenerFactory: Any
    /**
     * This is the only factory createJob invokes: create() runs once per call, so each task gets
     * its own detector.
     */
    val continuousNetworkDetectorFactoryOrMedia3EventListenerFactory: Any
    /**
     * Cast back to JobInputParser, the type the constructor takes; parseJobs receives the task
     * name along with the config's job list.
     */
    val jobsMapperOrMedia3DefaultHttpDataSourceFactoryProvider: Any

    /**
     * Argument order matters: each parameter lands in the field at the same position, which the
     * second constructor shares with a different meaning.
     */
    constructor(
        dateTimeRepository: DeviceHelper,
        triggerFactory: TelephonyFactory,
        jobResultRepository: JobResultRepository,
        scheduleConfigMapper: ScheduleConfigMapper,
        sharedJobDataRepository: ComponentContainer,
        privacyRepository: GdprConsentStore,
        systemStatus: ComponentContainer,
        taskNetworkStatsCollectorFactory: NetworkStatsCollectorFactory,
        taskStatsRepository: TaskStatsRepository,
        configRepository: c_2,
        locationRepository: LocationRepository,
        connectionRepository: ConnectionRepository,
        ecqResultsRepository: ComponentContainer,
        eventRecorderFactory: MonitorSupport,
        jobIdFactory: JobIdFactory,
        continuousNetworkDetectorFactory: ContinuousNetworkDetectorFactory,
        jobsMapper: JobInputParser,
    ) {
        // Each parameter goes into the field at its own position. Swapping two arguments or lines
        // of the same declared type, such as the three ComponentContainer values, still compiles
        // but hands the wrong container to every task.
        dateTimeRepositoryOrContext = dateTimeRepository
        triggerFactoryOrPermissionChecker = triggerFactory
        jobResultRepositoryOrUploadProviderFactory = jobResultRepository
        scheduleConfigMapperOrVideoResourceGetterFactory = scheduleConfigMapper
        sharedJobDataRepositoryOrNetworkStateRepository = sharedJobDataRepository
        // Storing a non-null GdprConsentStore here is what lets createJob's cast to the non-null
        // GdprConsentStore succeed.
        privacyRepositoryOrTelephonyManager = privacyRepository
        systemStatusOrDeviceSdk = systemStatus
        taskNetworkStatsCollectorFactoryOrSystemClockCompat = taskNetworkStatsCollectorFactory
        taskStatsRepositoryOrTrafficStatTagger = taskStatsRepository
        configRepositoryOrParentApplication = configRepository
        locationRepositoryOrThreadFactory = locationRepository
        connectionRepositoryOrTutThreadFactory = connectionRepository
        ecqResultsRepositoryOrHandlerThreadFactory = ecqResultsRepository
        eventRecorderFactoryOrMedia3VideoPlayerFactory = eventRecorderFactory
        jobIdFactoryOrMedia3VideoListenerFactory = jobIdFactory
        continuousNetworkDetectorFactoryOrMedia3EventListenerFactory = continuousNetworkDetectorFactory
        jobsMapperOrMedia3DefaultHttpDataSourceFactoryProvider = jobsMapper
    }

    /**
     * Builds a task from one config entry; schedule, jobs and both trigger lists are derived here,
     * the rest are copied from the config or passed through.
     */
    fun createJob(input: TaskItemConfig): ScheduledTask =
        ScheduledTask(
            id = System.currentTimeMillis() + input.name.hashCode(),
            name = input.name,
            dataEndpoint = input.dataEndpoint,
            schedule = (scheduleConfigMapperOrVideoResourceGetterFactory as Transformer).transform(input.schedule) as Schedule,
            jobs = (jobsMapperOrMedia3DefaultHttpDataSourceFactoryProvider as JobInputParser).parseJobs(input.name, input.jobs),
            executionTriggers = (triggerFactoryOrPermissionChecker as TelephonyFactory).createTriggers(input.executionTriggers),
            interruptionTriggers = (triggerFactoryOrPermissionChecker as TelephonyFactory).createTriggers(input.interruptionTriggers),
            jobResultRepository = jobResultRepositoryOrUploadProviderFactory as JobResultRepository,
            isNetworkIntensive = input.isNetworkIntensive,
            sharedJobDataRepository = sharedJobDataRepositoryOrNetworkStateRepository as ComponentContainer,
            rescheduleOnFailFromThisJobOnwards = input.rescheduleOnFailFromThisJobOnwards,
            rescheduleOnInterruptFromThisJobOnwards = input.rescheduleOnInterruptFromThisJobOnwards,
            privacyRepository = privacyRepositoryOrTelephonyManager as GdprConsentStore,
            systemStatus = systemStatusOrDeviceSdk as ComponentContainer,
            taskNetworkStatsCollectorFactory = taskNetworkStatsCollectorFactoryOrSystemClockCompat as NetworkStatsCollectorFactory,
            taskStatsRepository = taskStatsRepositoryOrTrafficStatTagger as TaskStatsRepository,
            useCrossTaskDelay = input.useCrossTaskDelay,
            configRepository = configRepositoryOrParentApplication as c_2,
            locationRepository = locationRepositoryOrThreadFactory as LocationRepository,
            savePartialJobsResults = input.savePartialJobsResults,
            dataLimit = input.dataUsageLimits.dataLimit,
            timePeriod = input.dataUsageLimits.timePeriod,
            limitType = input.dataUsageLimits.limitType,
            excludedFromSdkDataUsageLimits = input.excludedFromSdkDataUsageLimits,
            crossTaskDelayGroups = input.crossTaskDelayGroups,
            priority = input.priority,
            wifiSsidRegex = input.wifiSsidRegex,
            connectionRepository = connectionRepositoryOrTutThreadFactory as ConnectionRepository,
            ecqResultsRepository = ecqResultsRepositoryOrHandlerThreadFactory as ComponentContainer,
            shouldLogEvents = input.shouldLogEvents,
            eventRecorder = ClientBuilder(6),
            dateTimeRepository = dateTimeRepositoryOrContext as DeviceHelper,
            jobIdFactory = jobIdFactoryOrMedia3VideoListenerFactory as JobIdFactory,
            continuousNetworkDetector = (continuousNetworkDetectorFactoryOrMedia3EventListenerFactory as ContinuousNetworkDetectorFactory).create()
        )

    /**
     * Media test constructor; it fills the same fields as the job constructor, so createJob must
     * not be called on instances built here.
     */
    constructor(
        context: Context,
        permissionChecker: PermissionChecker,
        uploadProviderFactory: ComponentContainer,
        videoResourceGetterFactory: MediaFactory,
        networkStateRepository: NetworkStateRepository,
        telephonyManager: TelephonyManager?,
        deviceSdk: DeviceSdk,
        systemClockCompat: CompatProvider,
        trafficStatTagger: TrafficStatTagger,
        parentApplication: ParentApplicationProvider,
        threadFactory: ThreadFactory,
        tutThreadFactory: TutThreadFactory,
        handlerThreadFactory: n4_2,
        media3VideoPlayerFactory: MediaFactory,
        media3VideoListenerFactory: DeviceHelper,
        media3EventListenerFactory: MonitorSupport,
        media3DefaultHttpDataSourceFactoryProvider: CompatProvider,
    ) {
        // Fills the fields in the same order as the job constructor, so the Context lands where
        // createJob expects a DeviceHelper.
        dateTimeRepositoryOrContext = context
        triggerFactoryOrPermissionChecker = permissionChecker
        jobResultRepositoryOrUploadProviderFactory = uploadProviderFactory
        // videoResourceGetterFactory and media3VideoPlayerFactory share the type MediaFactory, and
        // systemClockCompat and media3DefaultHttpDataSourceFactoryProvider share CompatProvider,
        // so swapping either pair of arguments compiles unnoticed.
        scheduleConfigMapperOrVideoResourceGetterFactory = videoResourceGetterFactory
        sharedJobDataRepositoryOrNetworkStateRepository = networkStateRepository
        // A null telephonyManager is stored unchanged, so any reader of this field can receive
        // null.
        privacyRepositoryOrTelephonyManager = telephonyManager
        systemStatusOrDeviceSdk = deviceSdk
        taskNetworkStatsCollectorFactoryOrSystemClockCompat = systemClockCompat
        taskStatsRepositoryOrTrafficStatTagger = trafficStatTagger
        configRepositoryOrParentApplication = parentApplication
        locationRepositoryOrThreadFactory = threadFactory
        connectionRepositoryOrTutThreadFactory = tutThreadFactory
        ecqResultsRepositoryOrHandlerThreadFactory = handlerThreadFactory
        eventRecorderFactoryOrMedia3VideoPlayerFactory = media3VideoPlayerFactory
        // A DeviceHelper lands here in the media role, while in the job role a DeviceHelper goes
        // into the first field instead.
        jobIdFactoryOrMedia3VideoListenerFactory = media3VideoListenerFactory
        continuousNetworkDetectorFactoryOrMedia3EventListenerFactory = media3EventListenerFactory
        jobsMapperOrMedia3DefaultHttpDataSourceFactoryProvider = media3DefaultHttpDataSourceFactoryProvider
    }
}
