package app.task

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import app.sdk2.ServiceLocator
import task.ScheduledTask

/**
 * The service that runs one of the SDK's tasks (ScheduledTask.TASK_SERVICE), bound with the intent
 * of IntentFactory.createServiceIntent: the task's name under TASK_DATA, by which the task is found
 * in the config's task list and built by the task factory. The speed test binds it for its
 * "manual" task. The task's run and the results that the app's listener gets over the binder
 * come with the task's jobs.
 */
class TaskService : Service() {
	// The task this service was bound for; null when the config has no task of that name.
	var task: ScheduledTask? = null

	private val binder = Binder()

	override fun onBind(intent: Intent?): IBinder {
		val serviceLocator = ServiceLocator.sdkComponent
		serviceLocator.attachContext(applicationContext)
		val name = intent?.getStringExtra("TASK_DATA")
		val taskConfig = serviceLocator.getTaskConfigSource().config.taskConfig.tasks.firstOrNull { it.name == name }
		task = taskConfig?.let { serviceLocator.getTaskConfigMapper().mapConfig(it) }
		return binder
	}
}
