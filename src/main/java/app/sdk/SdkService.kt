/*
 * Turns each started intent into one Command and hands it to the SDK's executor. The locator is
 * first attached to the application context, since the commands build their parts on it. The
 * EXECUTION_TYPE string picks the IntentAction, and each branch reads only its own extras. The
 * service is never bound and returns START_NOT_STICKY, so a command lost to a killed process is
 * not replayed.
 */
package app.sdk

import android.app.Service
import android.content.Intent
import android.os.IBinder

import app.commands.GetTasksCommand
import app.commands.InitialiseSdkCommand
import app.commands.ScheduleTaskCommand
import app.commands.SetAppVisibilityCommand
import app.commands.SetCollectionConsentCommand
import app.commands.SetKeyCommand
import app.commands.UpdateSdkConfigJsonCommand
import app.config2.ScheduleConfig
import app.network.monitor.SyncTaskRecord
import app.sdk2.ServiceLocator
import app.service.IntentAction
import command.Command
import mapping.ScheduleConfigMapper
import schedule.Schedule
import validation.KeyValidator

/**
 * The SDK's command service: each intent that IntentFactory.start sends names its command under
 * EXECUTION_TYPE, with the command's values in the other extras, and the command runs on the
 * SDK's executor, away from the app's main thread.
 */
class SdkService : Service() {
	override fun onBind(intent: Intent?): IBinder? = null

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// A null intent, or one without extras, does nothing.
		val extras = intent?.extras ?: return START_NOT_STICKY
		val serviceLocator = ServiceLocator.sdkComponent
		serviceLocator.attachContext(applicationContext)
		val command: Command =
			when (IntentAction.valueOf(extras.getString("EXECUTION_TYPE") ?: return START_NOT_STICKY)) {
				IntentAction.INITIALISE_SDK -> InitialiseSdkCommand(serviceLocator, extras.getString("API_KEY", ""))
				IntentAction.SET_CONSENT -> SetCollectionConsentCommand(serviceLocator, extras.getBoolean("CONSENT_GIVEN"))
				IntentAction.START_MONITORING -> SyncTaskRecord(serviceLocator)
				IntentAction.UPDATE_CONFIG_JSON -> UpdateSdkConfigJsonCommand(serviceLocator, extras.getString("CONFIG_JSON", ""))
				IntentAction.SET_APP_VISIBILITY -> SetAppVisibilityCommand(serviceLocator, extras.getBoolean("APP_VISIBLE"))
				// KEY and VALUE are read with no default, so either may reach SetKeyCommand as
				// null; the validator is handed in with them.
				IntentAction.SET_KEY ->
					SetKeyCommand(serviceLocator.keyValueStore(), extras.getString("KEY"), extras.getString("VALUE"), KeyValidator())
				IntentAction.GET_TASKS -> GetTasksCommand(serviceLocator)
				// The schedule's fields come as a config's schedule does, and are mapped the same way.
				IntentAction.SCHEDULE_TASK ->
					ScheduleTaskCommand(
						serviceLocator,
						extras.getLong("TASK_ID"),
						extras.getString("TASK_TYPE", ""),
						extras.getString("JOB_NAME", ""),
						ScheduleConfigMapper().transform(
							ScheduleConfig(
								extras.getLong("INITIAL_DELAY_IN_MILLIS"),
								extras.getLong("REPEAT_PERIOD_IN_MILLIS"),
								extras.getInt("REPEAT_COUNT"),
								extras.getBoolean("MANUAL_EXECUTION"),
								extras.getBoolean("CONSENT_REQUIRED", true),
								extras.getString("SCHEDULE_TYPE", ""),
								extras.getLong("SPACING_DELAY_IN_MILLIS"),
							),
						) as Schedule,
						extras.getString("TASK_NAME_OVERRIDE", ""),
					)
			}
		// The command runs on a pool thread, so this returns at once and a slow command never
		// blocks the main thread.
		serviceLocator.executorService().execute { command.run() }
		return START_NOT_STICKY
	}
}
