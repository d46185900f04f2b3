/*
 * Shows the welcome screen behind the splash screen. onCreate builds a WelcomePresenter around a
 * MultiRoleHolder made from the preferences and analytics tracker fetched from Koin. It also
 * registers the presenter with the tracker through DispatchCallback. Taps on the button hand
 * control to the presenter.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import app.consent2.SdkManager
import app.measurement.MultiRoleHolder
import app.map2.MonsterPreferences
import app.ui.Analytics
import app.ui.listeners2.BaseDrawerActivity
import callbacks.DispatchCallback
import meteor.test.and.grade.internet.connection.speed.R
import org.koin.java.KoinJavaComponent
import tracking.AnalyticsTracker
import data.WelcomePresenter

class WelcomeActivity : BaseDrawerActivity() {

    lateinit var presenter: WelcomePresenter
    lateinit var loadingProgress: ProgressBar
    lateinit var letsGoButton: Button

    public override fun onCreate(savedInstanceState: Bundle?) {
        // API 31 and later go through the platform splash screen; older versions use the compat
        // path. Called before super.onCreate, so the splash and its theme are in place before the
        // activity is created.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome)

        val settingsService = KoinJavaComponent.get<MonsterPreferences>(MonsterPreferences::class.java)
        val sdkManager = KoinJavaComponent.get<SdkManager>(SdkManager::class.java)
        val analyticsTracker = KoinJavaComponent.get<AnalyticsTracker>(AnalyticsTracker::class.java)
        val loader = MultiRoleHolder(this, settingsService, analyticsTracker)
        // presenter is set here because onCreate always runs before onResume, where the button's
        // click lambda that reads it is attached.
        presenter = WelcomePresenter(this, loader, Analytics.INSTANCE, 12)

        analyticsTracker.register(DispatchCallback(presenter, 25))
    }

    public override fun onResume() {
        super.onResume()

        // The views are looked up again and the click listener reset on every resume.
        loadingProgress = findViewById(R.id.loadingConfigProgress)
        letsGoButton = findViewById(R.id.btLetsGo)
        letsGoButton.setOnClickListener { presenter.onLetsGo() }
    }

}
