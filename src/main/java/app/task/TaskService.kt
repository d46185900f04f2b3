/*
 * Relays one SDK task's run to a client app over a raw Binder protocol. onBind finds and builds
 * the task once per bind. The binder's transaction 1 stores the client's listener binder and
 * submits the task. The TaskListener callbacks then go out through send, each as a parcel under
 * one transaction code. The task and resultListener fields are written on the binding and binder
 * threads and read from the task's callbacks, and events raised before a listener is handed are
 * dropped.
 */
package app.task

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel

import app.sdk2.ServiceLocator
import listeners.TaskListener
import task.ConsentHolder
import task.ScheduledTask
import task.TaskMonitor

/**
 * The service that runs one of the SDK's tasks (ScheduledTask.TASK_SERVICE), bound with the intent
 * of IntentFactory.createServiceIntent: the task's name under TASK_DATA, by which the task is found
 * in the config's task list and built by the task factory. The speed test binds it for its
 * "manual" task and hands its binder the app's result listener (transaction 1, the listener's
 * binder), which starts the task's run on the SDK's executor (ServiceHolder kind 19, a manual
 * run); each step of the run then goes to that listener as one of its transactions (1 the ping
 * started, 2 a job failed, 3 a job's result, 4 the upload finished, 6 an error).
 */
class TaskService : Service(), TaskListener {
	// The task this service was bound for; null when the config has no task of that name.
	var task: ScheduledTask? = null

	// The app's result listener, once its binder was handed.
	@Volatile var resultListener: IBinder? = null

	private val binder = object : Binder() {
		override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
			// Only transaction 1 (FIRST_CALL_TRANSACTION) is handled here; any other code, such as
			// the framework's interface query, falls to Binder's default handling.
			if (code != FIRST_CALL_TRANSACTION) return super.onTransact(code, data, reply, flags)
			// The listener is kept even when no task was found; a repeated transaction 1 replaces
			// it and submits the task again.
			resultListener = data.readStrongBinder()
			// With no task, true still reports the call as handled, so the client sees success
			// while nothing runs.
			val task = task ?: return true
			// A fresh monitor for each run routes the task's callbacks to this service, which is
			// the TaskListener.
			task.monitor = TaskMonitor(this@TaskService, ConsentHolder(null))
			ServiceLocator.sdkComponent.taskExecutor().execute(task, true)
			return true
		}
	}

	/**
	 * The lookup runs on every bind. The TASK_DATA name must equal a config task's name exactly,
	 * and the first match is built. A missing extra or no match leaves task null, yet the binder
	 * is still returned.
	 */
	override fun onBind(intent: Intent?): IBinder {
		val serviceLocator = ServiceLocator.sdkComponent
		// The application context is attached first, so the config source and mapper calls below
		// have one.
		serviceLocator.attachContext(applicationContext)
		val name = intent?.getStringExtra("TASK_DATA")
		val taskConfig = serviceLocator.getTaskConfigSource().config.taskConfig.tasks.firstOrNull { it.name == name }
		task = taskConfig?.let { serviceLocator.getTaskConfigMapper().mapConfig(it) }
		return binder
	}

	/**
	 * Start and execution notices are not relayed; only job-level events reach the listener.
	 */
	override fun onTaskStarted(task: ScheduledTask) {}

	override fun onTaskExecuting(task: ScheduledTask) {}

	// The speed test's ping starts with its LATENCY job.
	override fun onStart(testType: String) {
		// Only the LATENCY job's start is relayed, as transaction 1 with the wall-clock millis and
		// the task name, which is null when there is no task.
		if (testType == "LATENCY") send(1) { it.writeLong(System.currentTimeMillis()); it.writeString(task?.name) }
	}

	// A job's result so far goes as a result too, as its final one does.
	override fun onProgress(testType: String, result: Any) {
		send(3) { it.writeLong(System.currentTimeMillis()); it.writeString(testType); it.writeString(JobResults.toJson(result)) }
	}

	override fun onComplete(testType: String, result: Any?) {
		// Stored for the run's SEND_RESULTS job.
		task?.let { BackgroundTaskListener.store(it, testType, result) }
		// The JSON is built once and reused for both transactions below.
		val json = JobResults.toJson(result)
		send(3) { it.writeLong(System.currentTimeMillis()); it.writeString(testType); it.writeString(json) }
		// Transaction 4's timestamp is in seconds, unlike the others. For example, 12345 ms
		// becomes 12 after integer division.
		if (testType == "UPLOAD_SPEED") send(4) { it.writeLong(System.currentTimeMillis() / 1000L); it.writeString(testType); it.writeString(json) }
	}

	// A job's failure goes as the task's job failed, then as the job's error with its message; an
	// error of the task's run itself (no job type) goes as an error only.
	override fun onError(testType: String, message: String) {
		// An empty job type marks an error of the whole run, so transaction 2 is skipped.
		if (testType.isNotEmpty()) send(2) { it.writeLong(System.currentTimeMillis()); it.writeString(task?.name) }
		send(6) { it.writeLong(System.currentTimeMillis()); it.writeString(testType); it.writeString(message) }
	}

	// One call of the listener's interface, under the descriptor its binder gives.
	private fun send(code: Int, write: (Parcel) -> Unit) {
		// Without a listener yet, the event is dropped.
		val listener = resultListener ?: return
		val data = Parcel.obtain()
		val reply = Parcel.obtain()
		try {
			// The token is the listener's own descriptor, so the remote stub's interface check
			// matches; the !! throws if the binder reports none.
			data.writeInterfaceToken(listener.interfaceDescriptor!!)
			write(data)
			// Flags 0 make the call synchronous: this thread waits until the remote listener
			// returns.
			listener.transact(code, data, reply, 0)
			// Rethrows an exception that the remote side wrote into the reply.
			reply.readException()
		} finally {
			// Both parcels return to the pool even when writing or the transaction throws.
			data.recycle()
			reply.recycle()
		}
	}
}
