package app.jobs

// Built in part: the job constructor and createJob. The media test constructor, which fills the
// same fields, waits in src/pending/java/app/jobs/ScheduledJobFactory.kt with the media test.

import app.config2.ConfigRepository
import app.consent.GdprConsentStore
import app.config2.TaskItemConfig
import mapping.ScheduleConfigMapper
import schedule.Schedule
import app.sensing.DeviceHelper
import task.ScheduledTask
import app.trigger.TelephonyFactory
import app.network.monitor.ScreenStatus
import app.networkstate.NetworkRepository
import app.sdk2.ServiceLocator
import n8.ComponentContainer
import java.util.concurrent.ThreadFactory
import validation.KeyValidator

// Each field holds either a job scheduling dependency or a media test dependency,
// depending on which constructor created the instance
class ScheduledJobFactory {
    /**
     * Every field is typed Any and cast back at use, so calling createJob on an instance built
     * with the media constructor throws ClassCastException on the first mismatched cast.
     */
    val dateTimeRepositoryOrContext: Any
    val triggerFactoryOrPermissionChecker: Any
    val scheduleConfigMapperOrVideoResourceGetterFactory: Any
    val privacyRepositoryOrTelephonyManager: Any?
    val configRepositoryOrParentApplication: Any
    val jobsMapperOrMedia3DefaultHttpDataSourceFactoryProvider: Any

    // What a speed test (ErrorReporter) reads of the factory that it is built with: the media test
    // constructor (src/pending) fills them in its fields; this factory takes them from the SDK's
    // service locator.
    val keyValidator: KeyValidator get() = ServiceLocator.sdkComponent.keyValidator()
    val screenStatus: ScreenStatus get() = ServiceLocator.sdkComponent.screenStatus()
    val threadFactory: ThreadFactory get() = ServiceLocator.sdkComponent.testThreadFactory()
    val networkStateRepository: NetworkRepository get() = ServiceLocator.sdkComponent.networkStateRepository()
    val componentContainer: ComponentContainer get() = ServiceLocator.sdkComponent.uploadDependencies()

    /**
     * Argument order matters: each parameter lands in the field at the same position, which the
     * second constructor shares with a different meaning. The repositories that a task's run reads
     * (job results, shared job data, system status, network and task stats, location,
     * connection, ECQ results, event recorder, job ids, continuous network detector) are taken
     * here with the run, once their classes are in the build.
     */
    constructor(
        dateTimeRepository: DeviceHelper,
        triggerFactory: TelephonyFactory,
        scheduleConfigMapper: ScheduleConfigMapper,
        privacyRepository: GdprConsentStore,
        configRepository: ConfigRepository,
        jobsMapper: JobInputParser,
    ) {
        dateTimeRepositoryOrContext = dateTimeRepository
        triggerFactoryOrPermissionChecker = triggerFactory
        scheduleConfigMapperOrVideoResourceGetterFactory = scheduleConfigMapper
        privacyRepositoryOrTelephonyManager = privacyRepository
        configRepositoryOrParentApplication = configRepository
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
            executeTriggers = (triggerFactoryOrPermissionChecker as TelephonyFactory).createTriggers(input.executionTriggers),
            interruptionTriggers = (triggerFactoryOrPermissionChecker as TelephonyFactory).createTriggers(input.interruptionTriggers),
            isNetworkIntensive = input.isNetworkIntensive,
            rescheduleOnFailFromThisJobOnwards = input.rescheduleOnFailFromThisJobOnwards,
            rescheduleOnInterruptFromThisJobOnwards = input.rescheduleOnInterruptFromThisJobOnwards,
            useCrossTaskDelay = input.useCrossTaskDelay,
            privacyRepository = privacyRepositoryOrTelephonyManager as GdprConsentStore,
            configRepository = configRepositoryOrParentApplication as ConfigRepository,
            savePartialJobsResults = input.savePartialJobsResults,
            dataLimit = input.dataUsageLimits.dataLimit,
            timePeriod = input.dataUsageLimits.timePeriod,
            limitType = input.dataUsageLimits.limitType,
            excludedFromSdkDataUsageLimits = input.excludedFromSdkDataUsageLimits,
            crossTaskDelayGroups = input.crossTaskDelayGroups,
            priority = input.priority,
            ssidRegex = input.wifiSsidRegex,
            shouldLogEvents = input.shouldLogEvents,
            dateTimeRepository = dateTimeRepositoryOrContext as DeviceHelper
        )
}
