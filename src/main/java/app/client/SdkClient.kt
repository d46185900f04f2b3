/*
 * initialiseClient runs in the app and sends the key to the service as an INITIALISE_SDK command.
 * initialise runs inside the service and records when that happened.
 */
package app.client

import android.content.Context
import android.os.Bundle

import app.bridge.IntentFactory
import app.sdk2.ServiceLocator
import app.service.IntentAction

/**
 * The app's entry into the SDK.
 */
object SdkClient {
    /**
     * Hands the client key to the SDK service, which initialises the SDK with it; the service
     * skips an empty key.
     */
    @JvmStatic
    fun initialiseClient(context: Context, clientKey: String) {
        val extras = Bundle()
        extras.putString("EXECUTION_TYPE", IntentAction.INITIALISE_SDK.name)
        extras.putString("API_KEY", clientKey)
        IntentFactory.start(context, extras)
    }

    /**
     * Inside the SDK: initialises it for the app's key, noting the time, which the crash reports
     * carry as sdk_last_initialisation_time.
     */
    @JvmStatic
    fun initialise(context: Context, apiKey: String) {
        // The application context is attached rather than the caller's, so the component holds no
        // activity.
        ServiceLocator.sdkComponent.apply { attachContext(context.applicationContext) }
            .getInstallationInfoRepository().keyValueRepository
            .putLong("sdk_last_initialisation_time", System.currentTimeMillis())
    }
}
