/*
 * Starts the client only when the SDK config's enabled flag, read once when this object is first
 * used, is set. It also returns the SDK id after attaching the application context to the
 * component.
 */
package app.sdk

import android.content.Context
import app.client.SdkClient
import app.sdk2.ServiceLocator

object SdkInitializer {

    val isEnabled = ServiceLocator.sdkComponent.getSdkConfig().enabled

    @JvmStatic
    fun getSdkId(context: Context) =
        ServiceLocator.sdkComponent.apply { attachContext(context.applicationContext) }.getSdkIdRepository().getSdkId()

    @JvmStatic
    fun initializeClient(
        context: Context,
        clientKey: String
    ) {
        if (!isEnabled) return
        SdkClient.initialiseClient(context, clientKey)
    }
}
