/*
 * Runs due tasks when the system starts this JobScheduler job, attaching the application context
 * first so the SDK can reach its scheduler.
 */
package app.task

import android.app.job.JobParameters
import android.app.job.JobService

import app.sdk2.ServiceLocator

/**
 * The SDK's wake-up: the keep-alive pipeline's JobScheduler job (ConnectionTracker.schedule, id
 * 1122115566) starts it when the next task is due, and it runs what is due through the task
 * scheduler (TaskScheduler.runDue), which schedules the next wake-up. The runs go on the SDK's
 * executor, so the job itself is done when this returns.
 */
class TickJobService : JobService() {
	override fun onStartJob(params: JobParameters?): Boolean {
		val serviceLocator = ServiceLocator.sdkComponent
		serviceLocator.attachContext(applicationContext)
		serviceLocator.getTaskScheduler().runDue()
		// Returning false tells JobScheduler the work is finished, so it releases the job at once.
		return false
	}

	// Nothing runs on the job's own thread, so there is nothing to stop.
	override fun onStopJob(params: JobParameters?): Boolean = false
}
