/*
 * Shows one stored speed test. It loads the result named by the intent's id from the database and
 * fills the speed, ping, data-size, location and IP views. It then builds a row of per-app
 * performance views from the result's JSON and hosts a map of where the test ran. The name can be
 * edited in place from the menu; leaving edit mode saves it on a background executor and makes
 * Back return result 1 instead of 0. Each lifecycle callback forwards to the map view, and a fresh
 * marker helper exists only between onResume and onStop.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.MapView
import insets.EdgeToEdgeHelper
import app.ui.AppUtils
import app.ui.Analytics
import app.ui.listeners2.BaseDrawerActivity
import app.ui.listeners2.EditorActionHandler
import app.ui.listeners2.TestMapReadyCallback
import core.UpdateNameTask
import app.map2.MarkerUtils
import share.ShareCard
import model.SpeedTestResult
import model.SpeedTestResultRow
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import performance.PerformanceRating
import org.json.JSONException
import org.json.JSONObject
import app.util.Logger2
import tasks.ShareImageTask

class TestDetailsActivity : BaseDrawerActivity() {

    lateinit var nameText: TextView
    lateinit var nameEdit: EditText
    lateinit var timeAgoText: TextView
    lateinit var historyLayout: View
    lateinit var mapContainer: View
    lateinit var noMapView: View
    lateinit var downloadCircle: Circle
    lateinit var uploadCircle: Circle
    lateinit var pingCircle: Circle
    lateinit var downloadBadge: CircularTextView
    lateinit var uploadBadge: CircularTextView
    lateinit var pingBadge: CircularTextView
    lateinit var downloadDataText: TextView
    lateinit var uploadDataText: TextView
    lateinit var performanceBadge: CircularTextView
    lateinit var appRowLayout: LinearLayout
    lateinit var latitudeText: TextView
    lateinit var longitudeText: TextView

    /**
     * Row loaded from the database in onCreate. It is null when the intent carries no id or no row
     * matches.
     */
    @JvmField
    var speedTestResult: SpeedTestResult? = null
    /**
     * Wraps speedTestResult and supplies the editing flag plus the labels, colours and ratings
     * read below. It is built only when speedTestResult is found, so after onCreate both are null
     * or both are set.
     */
    @JvmField
    var testDetails: SpeedTestResultRow? = null

    /**
     * Recreated in each onResume and cleared in onStop, so it is null while the activity is
     * stopped.
     */
    @JvmField
    var mapHelper: MarkerUtils? = null

    @JvmField
    var mapView: MapView? = null
    lateinit var internalIpText: TextView
    lateinit var externalIpText: TextView
    /**
     * Becomes true once a rename is saved, and decides the result code sent back on Back.
     */
    @JvmField
    var nameEdited: Boolean = false

    /**
     * Switches between showing the name and editing it. An empty field blocks the switch in either
     * direction and shows an error instead. Leaving edit mode stores the typed name on the loaded
     * result, writes it through UpdateNameTask on the thread-pool executor, and hides the
     * keyboard. Entering edit mode focuses the field and asks for the soft keyboard. It needs a
     * loaded result, because testDetails and speedTestResult are dereferenced with !!.
     */
    fun toggleNameEditing() {
        if (nameEdit != null) {

            val input = nameEdit.text.toString()

            if (input.isEmpty()) {

                nameEdit.requestFocus()
                nameEdit.error = resources.getString(R.string.please_write_something)
                return
            }

            // The flag is flipped first, because the visibility, save and keyboard steps below all
            // read the new value.
            testDetails!!.editing = !testDetails!!.editing

            nameEdit.visibility = if (testDetails!!.editing) View.VISIBLE else View.GONE
            nameText.visibility = if (testDetails!!.editing) View.GONE else View.VISIBLE

            // The typed text is copied into the read-only label on every toggle, so the label is
            // current whenever it reappears.
            nameText.text = nameEdit.text.toString()

            if (!testDetails!!.editing) {

                val result = speedTestResult!!

                if (!input.isEmpty()) {
                    result.name = input
                }

                val dao = SpeedTestDatabase.getInstance(applicationContext).speedTestDao()
                UpdateNameTask(dao, result, input).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

                nameEdited = true
            }

            if (!testDetails!!.editing)
                AppUtils.hideKeyboard(nameEdit)
            else {
                nameEdit.requestFocus() //show keyboard
                val inputMethodManager = Application.instance.applicationContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                inputMethodManager?.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

/**
 * First wires the toolbar and views, then sets the gauge ranges from the performance config. If a
 * result was loaded, it fills every field and the app row. Map set-up and the Back callback run
 * whether or not a result was found.
 */
public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_test_details)

    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setSupportActionBar(toolbar)
    val actionBar = supportActionBar

    try {
        actionBar!!.setDisplayHomeAsUpEnabled(true)
    } catch (npe: NullPointerException) {
        Logger2.logErrorWithTag(npe, TestDetailsActivity::class.java.simpleName)
    }

    actionBar!!.setDisplayShowHomeEnabled(true)
    actionBar.setTitle(R.string.speed_test_details)

    // The arrow goes through the back dispatcher, so it reaches the callback registered at the end
    // of onCreate and returns the same result code as the Back key.
    toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

    val root = findViewById<View>(R.id.rootTestDetails)
    EdgeToEdgeHelper.applyEdgeToEdge(root)

    appRowLayout = root.findViewById<LinearLayout>(R.id.layoutAppRow)

    val chevron = findViewById<View>(R.id.chevron)
    chevron.visibility = View.GONE

    nameEdit = root.findViewById<EditText>(R.id.etName)
    nameText = root.findViewById<TextView>(R.id.tvName)

    timeAgoText = root.findViewById<TextView>(R.id.tvTimeAgo)

    performanceBadge = root.findViewById<CircularTextView>(R.id.ctvPerformance)
    historyLayout = root.findViewById<View>(R.id.layoutHistoryTestDetails)
    noMapView = root.findViewById<View>(R.id.tvNoMap)
    mapContainer = root.findViewById<View>(R.id.mapContainer)

    downloadBadge = root.findViewById<CircularTextView>(R.id.ctvDownload)
    downloadCircle = root.findViewById<Circle>(R.id.cDownload)

    uploadBadge = root.findViewById<CircularTextView>(R.id.ctvUpload)
    uploadCircle = root.findViewById<Circle>(R.id.cUpload)

    pingBadge = root.findViewById<CircularTextView>(R.id.ctvPing)
    pingCircle = root.findViewById<Circle>(R.id.cPing)

    downloadDataText = root.findViewById<TextView>(R.id.tvDownloadDataValue)
    uploadDataText = root.findViewById<TextView>(R.id.tvUploadDataValue)

    latitudeText = root.findViewById<TextView>(R.id.tvLatitudeValue)
    longitudeText = root.findViewById<TextView>(R.id.tvLongitudeValue)

    internalIpText = root.findViewById<TextView>(R.id.tvInternalIpValue)
    externalIpText = root.findViewById<TextView>(R.id.tvExternalIpValue)

    // The config is loaded before its requirements are read for the gauge ranges below.
    val config = Application.getPerformanceConfig()
    config.loadConfig()

    val requirements = config.requirements

    val pingAwesome =
        requirements.getRequirement(PerformanceRating.AWESOME).maxLatency.toFloat()

    val pingPoor =
        requirements.getRequirement(PerformanceRating.POOR).maxLatency.toInt()

    // The ping gauge spans from the AWESOME latency limit to the POOR one. For example, limits of
    // 20 and 150 give a range of 130, with 20 set as the awesome point.
    pingCircle.setMaxValue((pingPoor - pingAwesome).toFloat())
    pingCircle.setMaxAwesomePingValue(pingAwesome)

    // The download gauge is full at the AWESOME minimum divided by 1000, so 50000 gives 50. The
    // value is stored in the companion, where it outlives this instance.
    maxDownloadSpeed =
        requirements.getRequirement(PerformanceRating.AWESOME).minDownload.toFloat() / 1000f

    downloadCircle.setMaxValue(maxDownloadSpeed)

    maxUploadSpeed =
        requirements.getRequirement(PerformanceRating.AWESOME).minUpload.toFloat() / 1000f

    uploadCircle.setMaxValue(maxUploadSpeed)

    // -1 stands for a missing extra; in that case nothing is loaded and the detail section below
    // is skipped.
    val resultId = intent.getLongExtra("SPEEDTEST_ID", -1L)
    if (resultId != -1L) {

        val database = SpeedTestDatabase.getInstance(this)
        speedTestResult = database.speedTestDao().getSpeedTestById(resultId)?.also {
            testDetails = SpeedTestResultRow(it, true)
        }
    }

    if (testDetails != null) {

        nameEdit.setText(testDetails!!.result.name)
        nameText.text = testDetails!!.result.name
        timeAgoText.text = testDetails!!.label

        performanceBadge.setPerformance(testDetails!!.performance)

        historyLayout.visibility = View.VISIBLE

        // Uses the same visibility rule as toggleNameEditing, so the screen opens in whatever
        // editing state the row starts with.
        nameEdit.visibility = if (testDetails!!.editing) View.VISIBLE else View.GONE
        nameText.visibility = if (testDetails!!.editing) View.GONE else View.VISIBLE

        // Gauges start at zero before AppUtils.setSpeedValue applies the stored speed against the
        // ranges set above.
        downloadCircle.setValue(0f)
        uploadCircle.setValue(0f)

        val speedTest = speedTestResult!!

        AppUtils.setSpeedValue(this, downloadCircle, maxDownloadSpeed, speedTest.downloadSpeed)
        downloadCircle.setLabel(resources.getString(R.string.download))
        downloadCircle.setColor(testDetails!!.downloadColor)
        downloadBadge.setPerformance(testDetails!!.downloadPerformance)

        AppUtils.setSpeedValue(this, uploadCircle, maxUploadSpeed, speedTest.uploadSpeed)
        uploadCircle.setLabel(resources.getString(R.string.upload))
        uploadCircle.setColor(testDetails!!.uploadColor)
        uploadBadge.setPerformance(testDetails!!.uploadPerformance)

        pingCircle.setLabel(resources.getString(R.string.ping))
        pingCircle.setColor(testDetails!!.pingColor)

        // The ping gauge is filled completely only for an AWESOME rating and left at its minimum
        // otherwise. The measured latency is shown separately by setPingValue.
        if (testDetails!!.pingPerformance == PerformanceRating.AWESOME) {
            pingCircle.setValue(pingCircle.getMaxValue())
        } else pingCircle.setValue(pingCircle.getMinValue())

        pingCircle.setPingValue(testDetails!!.result.latency)
        pingBadge.setPerformance(testDetails!!.pingPerformance)

        // The size is divided by 1000 twice and shown with two decimals, so 25,000,000 becomes
        // "25.00" followed by the mb string.
        val downloadDataValue = testDetails!!.result.downloadSize / 1000f / 1000f
        val downloadDataText = String.format(
            "%.02f %s", downloadDataValue, resources.getString(R.string.mb)
        )
        this.downloadDataText.text = downloadDataText

        val uploadDataValue = testDetails!!.result.uploadSize / 1000f / 1000f
        val uploadDataText =
            String.format("%.02f %s", uploadDataValue, resources.getString(R.string.mb))
        this.uploadDataText.text = uploadDataText

        // String concatenation shows the coordinates as stored, with no rounding.
        latitudeText.text = "" + testDetails!!.result.latitude
        longitudeText.text = "" + testDetails!!.result.longitude

        externalIpText.text = testDetails!!.result.publicIp
        internalIpText.text = testDetails!!.result.internalIp

        // Views are collected first and added only after parsing, so a parse error part-way
        // through keeps the app rows built before it.
        val appViews = ArrayList<View>()

        var json = testDetails!!.result.appPerformance
        // A row without app-performance JSON gets it built from the speed test here. The JSON is
        // saved and the row reloaded, so later openings read it directly. If nothing can be built,
        // json stays null or empty, and the parse below throws into one of the catches, leaving no
        // app rows.
        if (json.isNullOrEmpty()) {
            val appsJson = AppUtils.buildAppsJson(speedTest)

            val id = speedTest.id
            if (appsJson != null && id != -1L) {

                val database = SpeedTestDatabase.getInstance(this)
                val dao = database.speedTestDao()
                dao.saveAppPerformance(appsJson.toString(), id)
                // The reloaded row replaces testDetails.result so that it carries the saved JSON;
                // speedTestResult still holds the object loaded earlier.
                testDetails!!.result = dao.getSpeedTestById(id)

                json = appsJson.toString()
            }
        }

        try {

            val inflater = LayoutInflater.from(this)

            // Expects an object holding an "apps" array whose entries each have name, icon_path
            // and performance strings. A missing key makes getString throw JSONException.
            val document = JSONObject(json!!)
            val array = document.getJSONArray("apps")
            var i = 0

            while (i < array.length()) {

                val appObject = array.getJSONObject(i)

                // Inflated without a parent; each view is attached to appRowLayout after the loop.
                val view = inflater.inflate(R.layout.history_app_performance, null, false)

                val appIcon = view.findViewById<ImageView>(R.id.ivAppLogo)
                val appIndicator = view.findViewById<ImageView>(R.id.ivAppPerformance)
                val nameText = view.findViewById<TextView>(R.id.appName)

                val name = appObject.getString("name")
                val iconPath = appObject.getString("icon_path")
                val performance = appObject.getString("performance")

                // icon_path is looked up at run time as a drawable resource name, and
                // getIdentifier returns 0 when no drawable has that name.
                val icon = resources.getIdentifier(iconPath, "drawable", packageName)

                appIcon.setImageResource(icon)
                nameText.text = name

                // Any rating string not listed gets the same POOR circle as "POOR" itself.
                when (performance) {
                    "AWESOME" -> appIndicator.setImageResource(R.drawable.shape_circle_awesome)
                    "VERY_GOOD" -> appIndicator.setImageResource(R.drawable.shape_circle_very_good)
                    "ROCKET" -> appIndicator.setImageResource(R.drawable.shape_circle_rocket)
                    "OK" -> appIndicator.setImageResource(R.drawable.shape_circle_ok)
                    "POOR" -> appIndicator.setImageResource(R.drawable.shape_circle_poor)
                    else -> appIndicator.setImageResource(R.drawable.shape_circle_poor)
                }//update appIndicator with appropriate background

                appViews.add(view)

                i++
            }

        } catch (je: JSONException) {
            Logger2.logErrorWithTag(je, TestDetailsActivity::class.java.simpleName)
        } catch (npe: NullPointerException) {
            Logger2.logErrorWithTag(npe, TestDetailsActivity::class.java.simpleName)
        }

        // Clearing first means the row holds only this result's app views.
        appRowLayout.removeAllViews()

        for (view in appViews) {
            appRowLayout.addView(view)
        }

        // The row's total weight equals the number of app views, so four apps give 4 and no views
        // give 0.
        appRowLayout.weightSum = appViews.size.toFloat()

        nameEdit.setOnEditorActionListener(EditorActionHandler(this, 1))
    }

    // findViewById can return null here, so every lifecycle forward below checks for it. When
    // present, the view must get onCreate with the saved state before the other forwards.
    mapView = findViewById(R.id.mapView)
    if (mapView != null) {
        // Initialise the MapView
        mapView!!.onCreate(savedInstanceState)
    }

    // A zero coordinate is treated as no location. This runs even when no result was loaded, and
    // then no map is shown.
    if (speedTestResult == null || speedTestResult!!.latitude == 0.0 || speedTestResult!!.longitude == 0.0) {
        noMapView.visibility = View.VISIBLE
    } else {
        mapContainer.visibility = View.VISIBLE
    }

    // Back returns result 1 when the name was changed, so the history and the map markers reload.
    onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            setResult(if (nameEdited) 1 else 0)
            finish()
        }
    })
}

override fun onCreateOptionsMenu(menu: Menu): Boolean {
    val inflater = getMenuInflater()
    inflater.inflate(R.menu.menu_test_details, menu)
    return true
}

/**
 * The map view is torn down before the activity's own teardown.
 */
public override fun onDestroy() {
    if (mapView != null) mapView!!.onDestroy()
    super.onDestroy()
}

public override fun onLowMemory() {
    super.onLowMemory()
    if (mapView != null) mapView!!.onLowMemory()
}


/**
 * Edit toggles renaming. Share logs an analytics event, builds a ShareCard in the placeholder
 * layout, and queues ShareImageTask on the card's view, so the task runs on a later UI-thread pass
 * rather than inline. With no loaded result, the share tap is consumed and does nothing.
 */
public override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.action_edit_test_name) {
        toggleNameEditing()
        return true
    } else if (item.itemId == R.id.action_share_test_result) {

        Analytics.INSTANCE.trackEvent("tap_history_share_speedtestdetails")

        val placeholder = findViewById<ViewGroup>(R.id.shareLayoutContentPlaceholder)
        val shareCard = ShareCard(this, placeholder, testDetails ?: return true)
        shareCard.shareView.post(ShareImageTask(shareCard, 4))
        return true
    }

    return super.onOptionsItemSelected(item)
}

public override fun onPause() {
    super.onPause()
    if (mapView != null) mapView!!.onPause()
}

public override fun onResume() {
    super.onResume()
    // A new MarkerUtils is made on every resume, before the map is requested, and dropped again in
    // onStop.
    mapHelper = MarkerUtils(this@TestDetailsActivity)

    if (mapView != null) {
        mapView!!.onResume()
        // The map is requested on each resume, so TestMapReadyCallback can run more than once for
        // the same activity.
        mapView!!.getMapAsync(TestMapReadyCallback(this@TestDetailsActivity))
    }
}

public override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    if (mapView != null) mapView!!.onSaveInstanceState(outState)
}

public override fun onStart() {
    super.onStart()
    if (mapView != null) mapView!!.onStart()
}

public override fun onStop() {
    // The helper is dropped before the map stops, so nothing holds it while the activity is
    // stopped.
    mapHelper = null
    if (mapView != null) mapView!!.onStop()
    super.onStop()
}


companion object {
    @JvmField
    var maxUploadSpeed: Float = 0f
    @JvmField
    var maxDownloadSpeed: Float = 0f
}
}
