/*
 * Agreement screen. onCreate builds the presenter over a FeatureInfo made from the Koin-provided
 * preferences and SDK manager. It then fills the two HTML texts and wires the agree and dismiss
 * buttons to AgreementClickListener modes 0 and 1.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import app.consent2.SdkManager
import app.map2.MonsterPreferences
import app.links.LinkClickListener
import app.presenter.AgreementPresenter
import app.ui.AppUtils
import app.ui.listeners2.AgreementClickListener
import app.ui.listeners2.BaseDrawerActivity
import meteor.test.and.grade.internet.connection.speed.R
import org.koin.java.KoinJavaComponent
import speedtest.db.FeatureInfo

/**
 * The data-collection agreement, shown before the main screen: the privacy policy, what is
 * collected, and the agree button.
 */
class AgreementActivity : BaseDrawerActivity() {

    /**
     * These three are lateinit and set in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: AgreementPresenter
    lateinit var agreeButton: View
    lateinit var progressView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)
        // KoinJavaComponent.get resolves both from the running Koin container, so Koin must be
        // started before this screen opens.
        presenter = AgreementPresenter(this, FeatureInfo(KoinJavaComponent.get(MonsterPreferences::class.java), KoinJavaComponent.get(SdkManager::class.java)))

        agreeButton = findViewById(R.id.buttonAgree)
        progressView = findViewById(R.id.progressAgreement)
        val privacyPolicyText = findViewById<TextView>(R.id.privacyPolicyText)
        // The links open through the presenter: a web link in the browser, an internal: link on
        // the data-collection settings
        privacyPolicyText.text = AppUtils.replaceUrlSpans(Html.fromHtml(getString(R.string.gdpr_privacy_policy_text), Html.FROM_HTML_MODE_LEGACY), LinkClickListener(this))
        privacyPolicyText.movementMethod = LinkMovementMethod.getInstance()
        val descriptionText = findViewById<TextView>(R.id.descriptionAgreement)
        // The description keeps the spans that fromHtml made, with no listener of its own.
        descriptionText.text = Html.fromHtml(getString(R.string.gdpr_content), Html.FROM_HTML_MODE_LEGACY)
        // Make links clickable within the scrollable text
        descriptionText.movementMethod = LinkMovementMethod.getInstance()
        // Agree saves the choice and opens the main screen; dismiss goes back
        agreeButton.setOnClickListener(AgreementClickListener(this, 0))
        findViewById<View>(R.id.dismissButton).setOnClickListener(AgreementClickListener(this, 1))
    }

    companion object {
        @JvmField
        var initMarker = 0
    }
}
