package app.presenter

import app.ui.Analytics
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity
import speedtest.db.FeatureInfo

/**
 * The agreement screen's logic. fromSettings: the screen was opened from the settings rather than
 * on the way to the main screen.
 */
class AgreementPresenter(@JvmField val view: AgreementActivity, @JvmField val interactor: FeatureInfo) {
    @JvmField var fromSettings = false
    @JvmField var settingsRequested = false

    fun trackEvent(name: String) {
        Analytics.INSTANCE.trackEvent(name)
    }
}
