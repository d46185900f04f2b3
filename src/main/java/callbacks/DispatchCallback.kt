package callbacks

import data.WelcomePresenter

/**
 * Hands an event on to its target; kind picks the target and its handler.
 */
class DispatchCallback(val target: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            // the app's config has loaded while the welcome screen waits for it
            25 -> (target as WelcomePresenter).onConfigLoaded()
        }
    }
}
