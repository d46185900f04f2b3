package app.task

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel

import app.sdk2.ServiceLocator
import task.ScheduledTask

/**
 * The service that runs one of the SDK's tasks (ScheduledTask.TASK_SERVICE), bound with the intent
 * of IntentFactory.createServiceIntent: the task's name under TASK_DATA, by which the task is found
 * in the config's task list and built by the task factory. The speed test binds it for its
 * "manual" task. The binder it returns takes the listener that the task's job results are for
 * (transaction 1, the listener's binder).
 */
class TaskService : Service() {
	// The task this service was bound for; null when the config has no task of that name.
	var task: ScheduledTask? = null

	// The app's result listener, handed over through the binder; null until then.
	var listener: IBinder? = null

	private val binder = object : Binder() {
		override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
			if (code != 1) return super.onTransact(code, data, reply, flags)
			listener = data.readStrongBinder()
			return true
		}
	}

	override fun onBind(intent: Intent?): IBinder {
		val serviceLocator = ServiceLocator.sdkComponent
		serviceLocator.attachContext(applicationContext)
		val name = intent?.getStringExtra("TASK_DATA")
		val taskConfig = serviceLocator.getTaskConfigSource().config.taskConfig.tasks.firstOrNull { it.name == name }
		task = taskConfig?.let { serviceLocator.getTaskConfigMapper().mapConfig(it) }
		return binder
	}
}
