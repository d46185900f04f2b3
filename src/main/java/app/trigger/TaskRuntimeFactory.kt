/*
 * A Runnable whose run branches on the mode given at construction, so one class serves several
 * consent actions. Mode 6 sends a start intent carrying START_MONITORING, and every other mode
 * unschedules and stops. getScheduledTask does not read the mode.
 */
package app.trigger

import android.os.Bundle

import app.bridge.IntentFactory
import app.config2.ScheduleConfig
import app.config2.TaskItemConfig
import app.sdk2.ServiceLocator
import app.service.IntentAction
import schedule.Schedule
import task.ScheduledTask

/**
 * What the SDK does when the collection consent changes, chosen by mode: 6 starts its monitoring
 * (consent granted), which schedules the config's tasks, 7 unschedules its tasks and stops its
 * service (consent withdrawn). Mode 4 is the task factory of
 * ScheduleTaskCommand (getScheduledTask).
 */
class TaskRuntimeFactory(
	private val serviceLocator: ServiceLocator,
	private val mode: Int,
) : Runnable {
	override fun run() {
		val context = serviceLocator.context()
		when (mode) {
			6 -> {
				val extras = Bundle()
				// The action goes under EXECUTION_TYPE as the enum constant's name string.
				extras.putString("EXECUTION_TYPE", IntentAction.START_MONITORING.name)
				IntentFactory.start(context, extras)
			}
			else -> {
				// Tasks are unscheduled before the service is stopped.
				serviceLocator.getTaskScheduler().stopAll()
				IntentFactory.stop(context)
			}
		}
	}

	/**
	 * A task of the given id and type (its name) that runs the one job named, on the schedule
	 * given; made by the task factory as a config's task is, without triggers.
	 */
	fun getScheduledTask(id: Long, taskType: String, jobName: String, schedule: Schedule): ScheduledTask =
		serviceLocator.getScheduledJobFactory().createJob(
			TaskItemConfig(
				taskType,
				"",
				ScheduleConfig(0, 0, 0, false, true, schedule.scheduleType.name, 0),
				listOf(jobName),
				listOf(),
				listOf(),
			),
		).copy(id = id, schedule = schedule)
}
