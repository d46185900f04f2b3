/*
 * Asks SdkInitializer for the SDK id with the locator's context, then initialises SdkClient with
 * that context and the API key; an empty key skips both calls.
 */
package app.commands

import app.sdk.SdkInitializer
import app.sdk2.ServiceLocator
import app.client.SdkClient
import command.Command

data class InitialiseSdkCommand(private val serviceLocator: ServiceLocator, private val apiKey: String) :
    Command {
    override fun run() {
        if (apiKey.isEmpty())
            return
        val context = serviceLocator.context()
        SdkInitializer.getSdkId(context)
        SdkClient.initialise(context, apiKey)
    }
}
