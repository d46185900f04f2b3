/*
 * Records a background run: onTaskStarted opens the run's network count, onComplete stores each
 * result, and completion or error of the last job's type closes the count. Start, executing and
 * progress events are ignored.
 */
package app.task

import app.db.rows.JobResultTableRow
import app.jobs.JobResultMapper
import app.jobs.LocationAndTaskMapper
import app.jobs.TaskResultMapper
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import job.JobResult
import listeners.TaskListener
import oc.TaskResult
import task.ScheduledTask

/**
 * The listener of a task's run that nobody watches (a run that is not manual, which ServiceHolder
 * kind 19's execute gives it): each job's result is stored in the SDK's job_result table, where
 * the task's SEND_RESULTS finds it. What the run uses of the network is counted from its start to
 * its last job's end (task_stats).
 */
class BackgroundTaskListener(private val task: ScheduledTask) : TaskListener {
	override fun onTaskStarted(task: ScheduledTask) {
		ServiceLocator.sdkComponent.taskStatsRepository().start(task)
	}

	override fun onTaskExecuting(task: ScheduledTask) {}

	override fun onStart(testType: String) {}

	override fun onProgress(testType: String, result: Any) {}

	override fun onComplete(testType: String, result: Any?) {
		store(task, testType, result)
		// Stored first, so the last job's result is saved before the run's count is closed.
		finishAfterLastJob(testType)
	}

	override fun onError(testType: String, message: String) {
		// An error on the last job still closes the count, so a failed run isn't left open.
		finishAfterLastJob(testType)
	}

	private fun finishAfterLastJob(testType: String) {
		// Matched by type string; an empty job list never closes the count, as lastOrNull gives
		// null.
		if (task.jobs.lastOrNull()?.type() == testType) ServiceLocator.sdkComponent.taskStatsRepository().finish(task)
	}

	companion object {
		// A job's result in the job_result table, under its task's id, and an ICMP or server
		// response job's in the ecq table too; SEND_RESULTS's own completion (no result) is not one.
		// A job result's row is LocationAndTaskMapper's (job mode); a record that is not a job
		// result (the latency's, the upload's, the ICMP results) goes as its JSON (JobResults).
		fun store(task: ScheduledTask, testType: String, result: Any?) {
			if (result == null) return
			// A result that isn't a JobResult is passed as null; without a row the fallback record
			// holding its JSON is saved.
			val row = LocationAndTaskMapper(DeviceHelper(), JobResultMapper()).map(result as? JobResult) as JobResultTableRow?
			ServiceLocator.sdkComponent.taskResults().saveResult(row?.let { TaskResultMapper().toResult(it) }
				?: TaskResult(0L, task.id, task.name, testType, System.currentTimeMillis(), JobResults.toJson(result)))
			// Every non-null result is offered to the ecq repository, after the job_result save.
			ServiceLocator.sdkComponent.getEcqResultsRepository().saveResult(task, testType, result)
		}
	}
}
