package app.task

import app.sdk2.ServiceLocator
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
		finishAfterLastJob(testType)
	}

	override fun onError(testType: String, message: String) {
		finishAfterLastJob(testType)
	}

	private fun finishAfterLastJob(testType: String) {
		if (task.jobs.lastOrNull()?.type() == testType) ServiceLocator.sdkComponent.taskStatsRepository().finish(task)
	}

	companion object {
		// A job's result in the job_result table, under its task's id, and an ICMP or server
		// response job's in the ecq table too; SEND_RESULTS's own completion (no result) is not one.
		fun store(task: ScheduledTask, testType: String, result: Any?) {
			if (result == null) return
			ServiceLocator.sdkComponent.taskResults()
				.saveResult(TaskResult(0L, task.id, task.name, testType, System.currentTimeMillis(), JobResults.toJson(result)))
			ServiceLocator.sdkComponent.getEcqResultsRepository().saveResult(task, testType, result)
		}
	}
}
