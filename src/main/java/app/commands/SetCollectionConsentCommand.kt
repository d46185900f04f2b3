/*
 * Stores a changed collection consent value, then runs a TaskRuntimeFactory built with index 6
 * when consent is granted or 7 when it is withdrawn.
 */
package app.commands

import app.sdk2.ServiceLocator
import app.trigger.TaskRuntimeFactory
import command.Command

data class SetCollectionConsentCommand(private val serviceLocator: ServiceLocator, private val consentGiven: Boolean) :
    Command {
    override fun run() {
        val gdprConsentStore = serviceLocator.getGdprConsentStore()
        // Repeating the stored value returns early, so neither factory runs.
        if (gdprConsentStore.isGdprConsentGiven() == consentGiven)
            return
        gdprConsentStore.setGdprConsentGiven(consentGiven)
        if (consentGiven)
            TaskRuntimeFactory(serviceLocator, 6).run()
        else
            TaskRuntimeFactory(serviceLocator, 7).run()
    }
}
