/*
 * Records when the app last moved to the foreground or background, and updates the shared
 * AppActivityStatus flags before notifying its listeners.
 */
package app.commands

import app.sdk2.ServiceLocator
import command.Command
import repository.AppActivityStatus

data class SetAppVisibilityCommand(
    private val serviceLocator: ServiceLocator,
    private val appVisible: Boolean
) : Command {
    override fun run() {
        if (appVisible)
            // Epoch-millisecond timestamps go to a separate key for each direction;
            // DiagnosticReporter reads both keys back into its visibility tags.
            serviceLocator.getInstallationInfoRepository().keyValueRepository.putLong("app_last_put_in_foreground_time", System.currentTimeMillis())
        else
            serviceLocator.getInstallationInfoRepository().keyValueRepository.putLong("app_last_put_in_background_time", System.currentTimeMillis())

        if (serviceLocator._appVisibilityRepository == null)
            serviceLocator._appVisibilityRepository = AppActivityStatus()

        serviceLocator._appVisibilityRepository?.let {
            if (appVisible) {
                it.isVisible = true
                it.setSeenForeground(true)
            } else {
                it.isVisible = false
                it.setSeenBackground(true)
            }
            // Listeners are notified only after both the visibility flag and the seen flag are
            // updated, in either direction.
            it.notifyListeners()
        }
    }
}
