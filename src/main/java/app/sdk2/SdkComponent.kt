/*
 * Keeps process-wide SDK objects on a ServiceLocator subclass, building each repository on its
 * first request and caching it in a lateinit field. The three ResultMapper fields are public and
 * are reused when already set, so anything assigned to them before getActiveTasksRepository runs
 * is what the repository gets. Only getCrashReporter is synchronized.
 */
package app.sdk2

import events.ClientBuilder
import app.diagnostics.DiagnosticReporter
import app.jobs.JobMapper
import app.jobs.ResultMapper
import app.measurement.DatabaseTable
import app.measurement.RepeatingTask
import app.results.ComponentContainer
import exclusion.DeviceReportingExclusionRepository
import app.tasks.ActiveTasksRepository
import repository.InstallationInfoRepository
import app.telemetry.TelemetryMapper

object SdkComponent : ServiceLocator() {
	lateinit var deviceInfoRepository: RepeatingTask
	lateinit var taskInfoMapper: ResultMapper
	lateinit var taskTableRowInfoMapper: ResultMapper
	lateinit var jobResultTaskInfoMapper: ResultMapper
	private lateinit var activeTasksRepository: ActiveTasksRepository
	private lateinit var crashReporter: DiagnosticReporter
	private lateinit var ecqResultsRepository: ComponentContainer

	/**
	 * Builds the container once, with dataSource() as its source, JobMapper as its mapper,
	 * DatabaseTable(0) as its table, two fixed lists of result type names and an empty pending
	 * list.
	 */
	override fun getEcqResultsRepository(): ComponentContainer {
		if (!::ecqResultsRepository.isInitialized) {
			val source = dataSource()
			val mapFrom = JobMapper()
			val mapTo = TelemetryMapper(28)
			val connectionMapper = TelemetryMapper(27)
			val databaseTable = DatabaseTable(0)
			val repository = ComponentContainer()
			repository.dataSource = source
			repository.mapFrom = (mapFrom)
			repository.databaseTable = (databaseTable)
			repository.firstTypes = (listOf("THROUGHPUT_ICMP", "THROUGHPUT_SERVER_RESPONSE"))
			repository.secondTypes =
				(
					listOf(
						"THROUGHPUT_ICMP_PING",
						"THROUGHPUT_ICMP_TRACEROUTE",
						"THROUGHPUT_SERVER_RESPONSE",
					)
				)
			repository.pending = ArrayList()
			ecqResultsRepository = repository
		}
		return ecqResultsRepository
	}

	/**
	 * Each mapper and runningTasksDataSource is created only when not already set, so values
	 * stored earlier are kept and shared with any other reader of those fields; the tables come
	 * from scheduledTasksTable() and jobResultsTable().
	 */
	override fun getActiveTasksRepository(): ActiveTasksRepository {
		if (!::activeTasksRepository.isInitialized) {
			val source = dataSource()
			if (!::taskInfoMapper.isInitialized) {
				taskInfoMapper = ResultMapper(3)
			}
			val taskMapper = taskInfoMapper
			if (!::taskTableRowInfoMapper.isInitialized) {
				taskTableRowInfoMapper = ResultMapper(4)
			}
			val taskTableRawMapper = taskTableRowInfoMapper
			if (!::jobResultTaskInfoMapper.isInitialized) {
				jobResultTaskInfoMapper = ResultMapper(2)
			}
			val jobResultMapper = jobResultTaskInfoMapper
			// runningTasksDataSource is nullable on the locator, and the !! below relies on this
			// check having just filled it.
			if (runningTasksDataSource == null) {
				runningTasksDataSource = ClientBuilder(4)
			}
			val runningTasks = runningTasksDataSource!!
			val scheduledTable = scheduledTasksTable()
			val resultsTable = jobResultsTable()
			val repository = ActiveTasksRepository()
			repository.dataSource = (source)
			repository.taskMapper = (taskMapper)
			repository.taskTableRawMapper = (taskTableRawMapper)
			repository.jobResultMapper = (jobResultMapper)
			repository.runningTasksDataSource = (runningTasks)
			repository.scheduledTasksTable = (scheduledTable)
			repository.jobResultsTable = (resultsTable)
			activeTasksRepository = repository
		}
		return activeTasksRepository
	}

	/**
	 * Synchronized so that concurrent first calls build one reporter; preferencesHolder is read at
	 * once, while ModuleFactory.crashReportSender runs only when the reporter first reads the
	 * lazy.
	 */
	@Synchronized
	override fun getCrashReporter(): DiagnosticReporter {
		if (!::crashReporter.isInitialized) {
			crashReporter =
				DiagnosticReporter(
					this.context(),
					reporterSettings(),
					preferencesHolder.value as DeviceReportingExclusionRepository,
					reporterStorage(),
					lazy { ModuleFactory.crashReportSender() as InstallationInfoRepository },
				)
		}
		return crashReporter
	}
}
