package app.bridge

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.service.IntentAction

/**
 * Builds the intents that carry the app's commands to the SDK service, which runs apart from the
 * app's screens, and starts the service with them.
 */
object IntentFactory {
    // The SDK's service, which is not in the build yet; it reads the command from EXECUTION_TYPE
    // and the command's value from the other extras.
    const val SDK_SERVICE = "app.sdk.SdkService"

    /**
     * Passes the user's data-collection choice to the SDK, which keeps it as its GDPR consent and
     * starts or stops collecting with it.
     */
    @JvmStatic
    fun setConsent(context: Context, consentGiven: Boolean) {
        val extras = Bundle()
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
        context.startService(intent)
    }
}
