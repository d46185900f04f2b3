/*
 * Every command travels as a Bundle of extras in an explicit service intent. setConsent builds
 * such a bundle and passes it to start, while stop ends the service with an intent that carries
 * only the class. createServiceIntent returns its intent without starting anything, for a caller
 * to bind.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.service.IntentAction
import schedule.Schedule

/**
 * Builds the intents that carry the app's commands to the SDK service, which runs apart from the
 * app's screens, and starts the service with them.
 */
object IntentFactory {
    // The SDK's service; it reads the command from EXECUTION_TYPE and the command's value from
    // the other extras.
    const val SDK_SERVICE = "app.sdk.SdkService"

    /**
     * Passes the user's data-collection choice to the SDK, which keeps it as its GDPR consent and
     * starts or stops collecting with it.
     */
    @JvmStatic
    fun setConsent(context: Context, consentGiven: Boolean) {
        val extras = Bundle()
        // The command is sent as the enum constant's name, so renaming an IntentAction constant
        // changes what the service receives.
        extras.putString("EXECUTION_TYPE", IntentAction.SET_CONSENT.name)
        extras.putBoolean("CONSENT_GIVEN", consentGiven)
        start(context, extras)
    }

    /**
     * The intent names the service by class in the app's own package, so it reaches no other app.
     */
    @JvmStatic
    fun start(context: Context, extras: Bundle) {
        val intent = Intent()
        intent.setClassName(context, SDK_SERVICE)
        intent.putExtras(extras)
        // On newer Android versions startService can throw IllegalStateException when the app is
        // in the background.
        context.startService(intent)
    }

    /**
     * Stops the SDK's service; a later start brings it up again.
     */
    @JvmStatic
    fun stop(context: Context) {
        val intent = Intent()
        intent.setClassName(context, SDK_SERVICE)
        // No extras are needed here; the class name alone identifies the service to stop.
        context.stopService(intent)
    }

    /**
     * The intent that binds the service running one task (the speed test binds its "manual" task
     * with it): the service class named by the task, the task's data, and whether the schedule
     * runs it by hand.
     */
    @JvmStatic
    fun createServiceIntent(context: Context, className: String, taskData: String, schedule: Schedule): Intent {
        val intent = Intent()
        intent.setClassName(context, className)
        intent.putExtra("TASK_DATA", taskData)
        // Of the schedule, only its manual flag is passed on.
        intent.putExtra("MANUAL_EXECUTION", schedule.manualExecution)
        return intent
    }
}
