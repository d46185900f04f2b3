/*
 * Passes the config JSON string unchanged to the config repository from the service locator when
 * run.
 */
package app.commands

import command.Command
import app.sdk2.ServiceLocator

data class UpdateSdkConfigJsonCommand(
    private val serviceLocator: ServiceLocator,
    private val configJson: String
) : Command {

    override fun run() {
        serviceLocator.configRepository()
            .saveConfigJson(configJson)

    }
}
