/*
 * Holds the application context and builds the SDK's parts from it, some afresh on every call and
 * some once per locator. The cached ones (the config repository, the database, the task results'
 * store, the executor and the task executor) are made under the object's lock on first use.
 * attachContext drops the context-bound caches when a different context arrives, so they are
 * rebuilt on it. attachContext must run before any method that reads context(), and SdkService and
 * initializeClient call it first. Several fields are built in the constructor from earlier fields,
 * so their declaration order matters.
 */
package app.sdk2

import android.app.KeyguardManager
import android.app.job.JobScheduler
import android.app.usage.UsageStatsManager
import android.content.Context
import android.telephony.TelephonyManager

import app.bridge.IntentFactory
import app.config2.ConfigRepository
import app.configjson.MeasurementConfigMapper
import app.configjson.TestConfigJsonMapper
import app.mapper.TaskItemConfigMapper
import app.network.ServiceHolder
import app.network.monitor.ConnectionTracker
import app.network.monitor.ScreenStatus
import app.network.monitor.SyncTaskRecord
import config.mapper.ConfigMapper
import app.config2.SdkConfig
import app.consent.GdprConsentStore
import app.diagnostics.DiagnosticReporter
import app.jobs.JobInputParser
import app.jobs.ScheduledJobFactory
import app.jobs.TaskConfigMapper
import app.jobs.TaskResultMapper
import app.sensing.DeviceHelper
import app.trigger.TelephonyFactory
import mapping.ScheduleConfigMapper
import app.permissions.PermissionChecker
import app.sdk.SdkInitializer
import app.results.ComponentContainer as EcqResultsRepository
import app.system.ComponentContainer as SystemStatus
import app.tasks.ActiveTasksRepository
import app.storage.KeyValueRepository
import app.trigger.TaskRuntimeFactory
import app.networkstate.NetworkRepository
import b2.NetworkTypeProvider
import events.ClientBuilder
import job.JobIdFactory
import n8.ComponentContainer
import na.TimeSource
import net.syrovel.ContinuousNetworkDetector
import net.syrovel.ServiceStateDetector
import network.listener.ConnectionRepository
import validation.KeyValidator
import app.task.TaskScheduler
import app.task.TaskStore
import callback.Callbacks
import feature.FeatureInfo
import ic.DatabaseHelper
import kc.TaskResultTable
import migration.DatabaseMigrator
import net.milevio.TrafficStatsReader
import repository.TaskStatsRepository
import network.listener.TaskRegistry
import repository.AppActivityStatus
import repository.InstallationInfoRepository

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/**
 * The SDK's service locator: it keeps the application context that the SDK is reached with and
 * hands out the parts built on it. sdkComponent is the one instance of the process, SdkComponent,
 * which builds the result repositories and the crash reporter.
 */
abstract class ServiceLocator {
	// Set by attachContext; reading context() before that throws
	// UninitializedPropertyAccessException.
	private lateinit var applicationContext: Context

	// No config has been fetched or saved in this process, so the SDK runs on its default
	// settings, which leave it enabled.
	private val sdkConfig = SdkConfig()

	/**
	 * Callers pass the application context, so the locator never holds an Activity.
	 */
	fun attachContext(context: Context) {
		// The parts built on another context are built again on this one.
		if (::applicationContext.isInitialized && applicationContext !== context) {
			// Only a context that differs by identity resets anything: attaching the same instance
			// again keeps every cached part, and the first attach has nothing to drop. The
			// executor, the task executor and the fields built at construction are not reset.
			configRepository = null
			database = null
			taskResults = null
			_databaseMigrator = null
			// taskStore is a val built at construction and cannot be replaced, so it is asked to
			// forget instead.
			taskStore.forget()
		}
		applicationContext = context
	}

	/**
	 * Readies the client side before the app sends the SDK a command: the context given here is
	 * the one the SDK's parts are then built on, and the SDK is initialised for the app's client
	 * key, the SDK's encoded secret that the app stored (handed on as it is). Called again on
	 * every command, so a later context replaces the earlier one.
	 */
	fun initializeClient(context: Context) {
		attachContext(context)
		// The secret is read from the preferences file through keyValueStore, so it needs the
		// context attached just above; a null from getString is replaced by the same fallback.
		SdkInitializer.initializeClient(context, keyValueStore().getString("sdk_secret", "") ?: "")
	}

	/**
	 * Every builder below that uses the context goes through this, so none of them may run before
	 * attachContext.
	 */
	fun context(): Context = applicationContext

	/**
	 * getSdkConfig and sdkState return the same object, so a change made through one is seen
	 * through the other.
	 */
	fun getSdkConfig(): SdkConfig = sdkConfig

	// What the bootstrap (SyncTaskRecord kind 11) reads: the SDK's state, its string decoder and
	// the migrator it builds once.
	fun sdkState(): SdkConfig = sdkConfig

	fun stringDecoder(): StringDecoder = StringDecoder()

	/**
	 * Public, and null until something outside sets it; attachContext clears it on a context
	 * change so that it is built again.
	 */
	var _databaseMigrator: DatabaseMigrator? = null

	// The tasks registered with the SDK and the config's task list; the app's speed test looks
	// its "manual" task up in one, then the other.
	private val taskRegistry = TaskRegistry()
	/**
	 * Built lazily by configRepository() and dropped by attachContext on a context change.
	 */
	private var configRepository: ConfigRepository? = null

	fun getTaskRegistry(): TaskRegistry = taskRegistry

	/**
	 * Returns the same instance as configRepository(), built on the first call.
	 */
	fun getTaskConfigSource(): ConfigRepository = configRepository()

	/**
	 * The config in force and its task list, parsed by the first commit's parsers (SyncTaskRecord
	 * kind 7 over the measurement config and task list mappers) and kept in the preferences file
	 * of the SDK's settings; built once, so every reader sees the config that was saved last.
	 */
	@Synchronized
	fun configRepository(): ConfigRepository {
		// Built once under this object's lock, so two threads cannot create two repositories over
		// the same preferences. The crash reporter is asked for first, so the subclass's reporter
		// must be ready before the first config read.
		if (configRepository == null) {
			val reporter = getCrashReporter()
			val configMapper = ConfigMapper(reporter, 0)
			val measurementConfigMapper =
				MeasurementConfigMapper(
					configMapper,
					ScreenStatus(configMapper, reporter),
					ServiceHolder(reporter, TestConfigJsonMapper(reporter, 0), TestConfigJsonMapper(reporter, 1)),
				)
			// The measurement config and the task list are parsed with the same configMapper and
			// reporter. The data lives in the preferences file that keyValueStore and the SDK id
			// also use.
			configRepository =
				ConfigRepository(
					context().getSharedPreferences("preferences", Context.MODE_PRIVATE),
					SyncTaskRecord(measurementConfigMapper, ServiceHolder(TaskItemConfigMapper(measurementConfigMapper, reporter), configMapper, reporter)),
				)
		}
		return configRepository!!
	}

	/**
	 * Makes the SDK's tasks from its config's task list: their jobs, schedules and triggers, with
	 * the consent store that a schedule needing consent is checked against.
	 */
	fun getScheduledJobFactory(): ScheduledJobFactory {
		// A new factory on every call, but its telephony factory is the locator's shared one, and
		// getTaskConfigSource ties it to the cached config repository.
		val telephonyFactory = telephonyFactory()
		// The input parser comes from ServiceFactory with 2 and is cast, so the cast throws
		// ClassCastException if that factory returns anything else.
		return ScheduledJobFactory(
			DeviceHelper(),
			telephonyFactory,
			ScheduleConfigMapper(),
			getGdprConsentStore(),
			getTaskConfigSource(),
			ServiceFactory(this, 2)() as JobInputParser,
		)
	}

	fun getTaskConfigMapper(): TaskConfigMapper = TaskConfigMapper(getScheduledJobFactory())

	/**
	 * The id lives in the preferences file where the SDK's settings (sdk_secret) are kept, so it
	 * stays the same across restarts.
	 */
	fun getSdkIdRepository(): SdkIdRepository =
		SdkIdRepository(context().getSharedPreferences("preferences", Context.MODE_PRIVATE))

	/**
	 * The SDK's key-value store: the preferences file of its settings, so what the commands write
	 * outlives the process.
	 */
	fun keyValueStore(): KeyValueRepository =
		KeyValueRepository(context().getSharedPreferences("preferences", Context.MODE_PRIVATE))

	/**
	 * Each call wraps a new KeyValueRepository over the same preferences file, so consent written
	 * through one instance is read through any other.
	 */
	fun getGdprConsentStore(): GdprConsentStore = GdprConsentStore(keyValueStore(), 0)

	fun getInstallationInfoRepository(): InstallationInfoRepository = InstallationInfoRepository(keyValueStore())

	// Made by the first command that needs them and kept for later ones.
	var _appVisibilityRepository: AppActivityStatus? = null
	var _taskFactory: TaskRuntimeFactory? = null

	/** The app's visibility, made here for the app lifecycle triggers if no command made it yet. */
	fun appVisibilityRepository(): AppActivityStatus =
		_appVisibilityRepository ?: AppActivityStatus().also { _appVisibilityRepository = it }

	/**
	 * One reporter for the process (SdkComponent's); the SDK's executor and exception handler
	 * report through it.
	 */
	abstract fun getCrashReporter(): DiagnosticReporter

	// What the crash reporter is built with: the settings it reports with, the devices excluded
	// from reporting (the "excludedDevices" preferences, read on first use), the permission checks
	// that tag a report and the installation info whose visibility times tag it.
	fun reporterSettings(): FeatureInfo = FeatureInfo()

	/**
	 * Kotlin's lazy runs ServiceFactory with 1 once, under a lock by default, on the first read of
	 * value, and returns the same object afterwards.
	 */
	val lazyPreferences: Lazy<Any?> = lazy(ServiceFactory(this, 1))

	/**
	 * The same pattern with 5; it is independent of lazyPreferences and evaluated separately.
	 */
	val preferencesHolder: Lazy<Any?> = lazy(ServiceFactory(this, 5))

	fun reporterStorage(): PermissionChecker = PermissionChecker(context(), DeviceSdk(0))

	fun crashReportSender(): InstallationInfoRepository = getInstallationInfoRepository()

	/** The ECQ results (the ICMP and server response jobs' results), in the SDK's ecq table. */
	abstract fun getEcqResultsRepository(): EcqResultsRepository

	/** The SDK's active tasks: its scheduled tasks and the tasks of its stored job results. */
	abstract fun getActiveTasksRepository(): ActiveTasksRepository

	// The app-active-or-screen-unlocked trigger's source is built on these two: the app's standby
	// state (UsageStatsManager) and the keyguard.
	fun screenStateSource(): SystemStatus =
		SystemStatus(context().getSystemService(UsageStatsManager::class.java), DeviceSdk(0), context().packageName)

	/**
	 * Built on the keyguard alone; the first argument is passed as null.
	 */
	fun unlockEventSource(): ScreenStatus = ScreenStatus(null, context().getSystemService(KeyguardManager::class.java))

	// The job parser's job factory and job id factory.
	fun jobConfigSource(): TelephonyFactory = telephonyFactory()

	fun jobInputMapper(): JobIdFactory = jobIdFactory()

	// The network blocked trigger's network state.
	fun networkStateSource(): NetworkRepository = networkStateRepository()

	// What the measurement repository reads: the SDK's database.
	fun measurementSource(): DatabaseHelper = dataSource()

	/** What starts the SDK's service: the intents of IntentFactory. */
	fun serviceStarter(): IntentFactory = IntentFactory

	/**
	 * Built by executorService() and never reset, even when attachContext changes the context.
	 */
	private var executorService: ExecutorService? = null

	/**
	 * The executor that the SDK's service runs the app's commands on, each in a
	 * thread of the SDK's pool; a command's failure goes to the crash reporter, and the config
	 * decides whether its threads get the SDK's crash handler.
	 */
	@Synchronized
	fun executorService(): ExecutorService {
		// Built under the lock on the first call. It needs the context, the crash reporter, the
		// consent store and the config repository, so attachContext must have run, and the first
		// call also builds the config repository if it does not exist yet.
		if (executorService == null) {
			val exceptionHandler = SdkExceptionHandler(context(), getCrashReporter(), getGdprConsentStore())
			// The same reporter goes to the pool and to the threads' exception handler, so both
			// kinds of failure reach one reporter.
			executorService = ReportingThreadPool(getCrashReporter(), SdkThreadFactory("sdk-", exceptionHandler, configRepository()))
		}
		return executorService!!
	}

	private var taskExecutor: ServiceHolder? = null

	/**
	 * Runs the SDK's tasks on its executor (ServiceHolder kind 19), each run's future kept by its
	 * task's id.
	 */
	@Synchronized
	fun taskExecutor(): ServiceHolder {
		// executorService() is synchronized on this same object and the lock is reentrant, so
		// calling it here is allowed, and the task runs share the pool that the app's commands
		// use.
		if (taskExecutor == null) {
			taskExecutor = ServiceHolder(executorService(), DeviceHelper())
		}
		return taskExecutor!!
	}

	// The parts that a task's speed tests (ErrorReporter's latency and upload jobs) are built with;
	// the task factory's telephony factory makes the tests, and the test factory reads the rest.
	private val telephonyFactory = TelephonyFactory()
	/**
	 * Created with the locator, so every task of the process shares this one container.
	 */
	private val sharedJobDataRepository = ComponentContainer()
	private val screenStatus = ScreenStatus(DeviceSdk(0), HashMap<Long, Int>())

	fun telephonyFactory(): TelephonyFactory = telephonyFactory

	/** The telephony service, null on a device without one. */
	fun telephonyManager(): TelephonyManager? =
		context().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

	fun networkStateRepository(): NetworkRepository = NetworkRepository(context())

	/** What a test's network id tracker is built on: the network state and the telephony. */
	fun connectionSwitcherFactory(): app.network.monitor.KeyValueRepository =
		app.network.monitor.KeyValueRepository(networkStateRepository(), telephonyFactory)

	/**
	 * What the jobs of one task share (the latency job's results for the upload's server choice,
	 * the server that a speed test reached), by task id, for every task of the process.
	 */
	fun sharedJobDataRepository(): ComponentContainer = sharedJobDataRepository

	/** The upload test's dependencies: the context, telephony, network type, device and time. */
	fun uploadDependencies(): ComponentContainer {
		// A new container on each call. The one DeviceSdk is shared by the container and its
		// AppInfo, and the time source reads the SDK's preferences through keyValueStore.
		val deviceSdk = DeviceSdk(0)
		return ComponentContainer(context(), telephonyManager(), NetworkTypeProvider(), deviceSdk, AppInfo(context(), deviceSdk), TimeSource(keyValueStore()))
	}

	// The speed tests' thread stats tags, one map of thread id to tag for the process.
	fun screenStatus(): ScreenStatus = screenStatus

	// The SDK's task log: the tasks whose runs started, one log for the process.
	private val taskLog = ScreenStatus(DeviceHelper())

	fun taskLog(): ScreenStatus = taskLog

	/**
	 * The platform's default factory, so test threads are plain non-daemon threads at normal
	 * priority.
	 */
	fun testThreadFactory(): ThreadFactory = Executors.defaultThreadFactory()

	fun keyValidator(): KeyValidator = KeyValidator()

	/**
	 * A new detector on every call, built on a fresh connection switcher factory and the default
	 * thread factory.
	 */
	fun continuousNetworkDetector(): ContinuousNetworkDetector =
		ContinuousNetworkDetector(connectionSwitcherFactory(), testThreadFactory())

	fun serviceStateDetector(): ServiceStateDetector = ServiceStateDetector()

	fun jobIdFactory(): JobIdFactory = JobIdFactory()

	fun eventRecorder(): ClientBuilder = ClientBuilder(6)

	// The running tasks' data source, made by SdkComponent's active tasks repository.
	var runningTasksDataSource: ClientBuilder? = null

	fun connectionRepository(): ConnectionRepository = ConnectionRepository()

	// The task store, which the task scheduler writes (SCHEDULE_TASK) and GET_TASKS reads; its
	// tasks are registered in the task registry. The callbacks are the ones the app registered for
	// the commands' answers.
	private val taskStore = TaskStore(taskRegistry, this)
	/**
	 * Declared after taskRegistry and taskStore because Kotlin initialises properties in
	 * declaration order; moved above them, TaskStore and TaskScheduler would receive null.
	 */
	private val taskScheduler = TaskScheduler(taskStore, this)
	private val callbacks = Callbacks()

	fun getTaskStore(): TaskStore = taskStore

	fun getTaskScheduler(): TaskScheduler = taskScheduler

	fun jobScheduler(): TaskScheduler = taskScheduler

	fun getCallbacks(): Callbacks = callbacks

	// The SDK's clock.
	fun dateTimeRepository(): DeviceHelper = DeviceHelper()

	/**
	 * The keep-alive pipeline that the task scheduler hands its tasks to: the JobScheduler job that
	 * wakes the SDK's TickJobService when the next task is due.
	 */
	fun executionPipeline(): ConnectionTracker =
		ConnectionTracker(context(), DeviceSdk(0), context().getSystemService(JobScheduler::class.java), getCrashReporter())

	/**
	 * attachContext nulls database and taskResults on a context change, while jobResultsTable
	 * survives and is reused by the rebuilt database.
	 */
	private var database: DatabaseHelper? = null
	private val jobResultsTable = TaskResultTable()
	private var taskResults: ConnectionTracker? = null

	// The SDK's database (sdk_results.db): job_result, key_value, task_stats.
	fun databaseHelper(): DatabaseHelper = dataSource()

	// What each task's runs use of the network, counted for the task_stats table.
	private val taskStatsRepository = TaskStatsRepository(this, TrafficStatsReader())

	fun taskStatsRepository(): TaskStatsRepository = taskStatsRepository

	/**
	 * The SDK's database (sdk_results.db) on the context attached; the task results' store and the
	 * repositories that SdkComponent builds read and write it.
	 */
	@Synchronized
	fun dataSource(): DatabaseHelper {
		// Built once under the lock on the attached context; after a context change, the next call
		// opens a new helper on the new context.
		if (database == null) {
			database = DatabaseHelper(context(), jobResultsTable)
		}
		return database!!
	}

	// The job_result table.
	fun jobResultsTable(): TaskResultTable = jobResultsTable

	// The table of the scheduled tasks: the task store, which keeps them in the SDK's task table.
	fun scheduledTasksTable(): TaskStore = taskStore

	// The task results' store: the SDK's database with its job_result table.
	@Synchronized
	fun taskResults(): ConnectionTracker {
		if (taskResults == null) {
			// Calls dataSource() while holding the same lock, so a rebuilt store always pairs the
			// current database with the job_result table.
			taskResults = ConnectionTracker(dataSource(), jobResultsTable, TaskResultMapper())
		}
		return taskResults!!
	}

	/**
	 * JvmStatic gives Java callers a static getSdkComponent on ServiceLocator.
	 */
	companion object {
		// SdkComponent itself, read when asked: it is made once its base class is ready.
		@JvmStatic
		val sdkComponent: ServiceLocator get() = SdkComponent
	}
}
