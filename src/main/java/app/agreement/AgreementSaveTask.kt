/*
 * run reads hasAgreed once and calls the matching data-collection switch on featureInfo's
 * sdkManager; nothing is returned or retried.
 */
package app.agreement

import speedtest.db.FeatureInfo

/**
 * Saves the user's data-collection choice off the main thread; kind 0 is the agreement screen's
 * agree button.
 */
class AgreementSaveTask(val featureInfo: FeatureInfo, val hasAgreed: Boolean, val kind: Int) : Runnable {
    override fun run() {
        if (hasAgreed) {
            featureInfo.sdkManager.enableDataCollection()
        } else {
            featureInfo.sdkManager.disableDataCollection()
        }
    }
}
