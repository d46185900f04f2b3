/*
 * Starts the SDK in three ordered steps. It initialises the client with the key, refreshes the
 * config if an endpoint is stored, and then schedules the config's tasks. The refresh comes before
 * scheduling, so the tasks come from the newest config.
 */
package ec

import android.content.Context

import app.client.SdkClient
import app.commands.UpdateSdkConfigJsonCommand
import app.di.ThreadRegistry
import app.network.ServiceHolder
import app.sdk2.ServiceLocator
import app.trigger.TriggerType

/**
 * The last step of the SDK's bootstrap (SyncTaskRecord kind 11), once it has consent and a key:
 * the SDK is initialised for the key, its config is brought up to date and its configured tasks
 * are scheduled.
 */
object SdkStarter {
	/**
	 * The config is fetched over HTTPS from the config endpoint (the key-value store's
	 * config_endpoint, which SET_KEY sets; empty, nothing is fetched) and saved as
	 * UPDATE_CONFIG_JSON saves one; an unanswered request leaves the config in force. Then each task
	 * of the config in force that has a schedule (not a manual one) is made by the task factory and
	 * scheduled, unless the store holds it already (a restart after a crash finds the tasks of the
	 * start before it).
	 */
	@JvmStatic
	fun start(context: Context, apiKey: String) {
		// The shared SDK component supplies the store, config source, mapper, task store and
		// scheduler used below.
		val serviceLocator = ServiceLocator.sdkComponent
		// The client is initialised first, before anything is read from the store.
		SdkClient.initialise(context, apiKey)
		val endpoint = serviceLocator.keyValueStore().getString("config_endpoint", "")
		if (!endpoint.isNullOrEmpty()) {
			// A null response skips the update, leaving the config already in force.
			ServiceHolder(ThreadRegistry()).getRequest(endpoint, HashMap())?.let { UpdateSdkConfigJsonCommand(serviceLocator, it).run() }
		}
		// The config is read after the update, so tasks come from the refreshed one.
		for (taskConfig in serviceLocator.getTaskConfigSource().config.taskConfig.tasks) {
			val task = serviceLocator.getTaskConfigMapper().mapConfig(taskConfig)
			// Tasks are matched by name, so a task already stored is not scheduled twice. Manual
			// tasks are never scheduled here.
			if (!task.schedule.manualExecution && serviceLocator.getTaskStore().getTasks().none { it.name == task.name }) serviceLocator.getTaskScheduler().schedule(task, false, TriggerType.SCHEDULE_TRIGGER)
		}
	}
}
