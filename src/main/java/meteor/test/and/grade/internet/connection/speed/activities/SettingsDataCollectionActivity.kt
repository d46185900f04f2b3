/*
 * Shows a data-collection settings screen with one switch whose starting state comes from the
 * launching intent. User changes go to SettingsCheckListener, and tapping the title flips the same
 * switch, so it takes the same path. Whether the screen was opened from the GDPR agreement is kept
 * in a public field that other code can read.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import insets.EdgeToEdgeHelper
import app.map2.MonsterPreferences
import app.ui.listeners2.BaseDrawerActivity
import app.ui.listeners2.SettingsCheckListener
import meteor.test.and.grade.internet.connection.speed.R
import app.util.Logger2
import org.koin.java.KoinJavaComponent

class SettingsDataCollectionActivity : BaseDrawerActivity() {

    @JvmField
    val settingsService = KoinJavaComponent.get<MonsterPreferences>(MonsterPreferences::class.java)
    @JvmField
    var fromGdprAgreement = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_data_collection)
        EdgeToEdgeHelper.applyEdgeToEdge(findViewById<View>(R.id.data_collection_settings_root_view))

        // Both extras default to false when absent, so a plain launch shows the switch off and
        // marks the screen as not opened from the agreement.
        fromGdprAgreement = intent.getBooleanExtra("EXTRAS_FROM_GDPR_AGREEMENT", false)
        val gdprState = intent.getBooleanExtra("EXTRAS_GDPR_STATE", false)

        val toolbar = findViewById<Toolbar>(R.id.toolbarDataCollectionSettingsActivity)
        toolbar.title = getString(R.string.data_collection_programme)
        setSupportActionBar(toolbar)
        try {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } catch (npe: NullPointerException) {
            Logger2.logErrorWithTag(npe, "SettingsDataCollectionA")
        }
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The toolbar's back arrow closes the screen.
        toolbar.setNavigationOnClickListener { finish() }

        val dataCollectionSwitch = findViewById<SwitchCompat>(R.id.swDataCollection)
        // The state is set before the listener is attached, so showing the stored value does not
        // count as a user change.
        dataCollectionSwitch.isChecked = gdprState

        dataCollectionSwitch.setOnCheckedChangeListener(SettingsCheckListener(this, 2))

        val titleView = findViewById<TextView>(R.id.tvDataContributionTitle)
        titleView.isClickable = true
        // Setting isChecked here fires the checked-change listener, just as tapping the switch
        // does.
        titleView.setOnClickListener { dataCollectionSwitch.isChecked = !dataCollectionSwitch.isChecked }

    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
