/*
 * Drives the welcome screen's two steps. onConfigLoaded swaps the progress for an enabled button,
 * so it must come before "Let's go" can be pressed. onLetsGo then chooses the next screen from a
 * stored flag.
 */
package data

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import app.measurement.MultiRoleHolder
import app.map2.MonsterPreferences
import app.ui.Analytics
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity

/**
 * The welcome screen's logic: the progress shows while the app's config loads, then "Let's go" is
 * enabled; "Let's go" leads on to the agreement.
 */
class WelcomePresenter(
    val view: WelcomeActivity,
    val loader: MultiRoleHolder,
    val analytics: Analytics,
    val kind: Int
) {
    fun onConfigLoaded() {
        // The progress goes first and the button is enabled second, so the screen shows the
        // finished state at once.
        view.findViewById<ProgressBar>(R.id.loadingConfigProgress).visibility = View.GONE
        view.findViewById<Button>(R.id.btLetsGo).isEnabled = true
    }

    /**
     * The agreement is shown until it was answered once (pref_has_user_seen_agreement_activity,
     * stored by its agree button); after that "Let's go" opens the main screen.
     */
    fun onLetsGo() {
        // The flag is read at each press, so agreeing takes effect on the next visit.
        val seen = MonsterPreferences.getPreferenceFlag("pref_has_user_seen_agreement_activity")
        // The activity itself serves as the Intent's Context, and the target class is chosen by
        // the flag.
        view.startActivity(Intent(view, if (seen) MainActivity::class.java else AgreementActivity::class.java))
    }
}
