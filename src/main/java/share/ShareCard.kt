/*
 * Builds a shareable speed test result card by inflating a layout into the given parent and
 * filling it from one result row. Field initializers copy speeds, colours, ratings and the AWESOME
 * thresholds out of the row. The init block then parses the row's app performance JSON into
 * testedApps, sets up the download, upload and ping circles and their labels, and sets the header
 * and date text. It calls bindTestedApps last, which reads testedApps and so needs the parsing
 * done first. A global layout listener copies the laid-out size into measuredWidth and
 * measuredHeight, which read 0 until the first layout pass.
 */
package share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import apps.TestedApp
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import org.json.JSONArray
import org.json.JSONObject
import performance.PerformanceRating
import model.SpeedTestResultRow
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShareCard(
    private val context: Context,
    parent: ViewGroup,
    speedTestResultRow: SpeedTestResultRow,
) {

    private val networkName: String = speedTestResultRow.result.networkName
    private val downloadSpeed = speedTestResultRow.result.downloadSpeed
    private val uploadSpeed = speedTestResultRow.result.uploadSpeed
    private val pingMs = speedTestResultRow.result.latency
    private val downloadColor = speedTestResultRow.downloadColor
    private val uploadColor = speedTestResultRow.uploadColor
    private val pingColor = speedTestResultRow.pingColor
    /**
     * The AWESOME rating threshold divided by 1,000, so 50,000 becomes 50; configureCircle
     * rescales it to match whichever unit it picks.
     */
    private val downloadMbps = speedTestResultRow.requirements.getRequirement(PerformanceRating.AWESOME).minDownload.toFloat() / 1_000
    private val uploadMbps = speedTestResultRow.requirements.getRequirement(PerformanceRating.AWESOME).minUpload.toFloat() / 1_000
    private val testTimeMillis = speedTestResultRow.result.time
    private val downloadPerformance = speedTestResultRow.downloadPerformance
    private val uploadPerformance = speedTestResultRow.uploadPerformance
    private val pingPerformance = speedTestResultRow.pingPerformance
    /**
     * Locale.US keeps month names and AM/PM text in English on every device; the time zone is the
     * device default.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy h:mm a", Locale.US)
    private val testedApps = mutableListOf<TestedApp>()
    /**
     * With attachToRoot true, inflate adds the layout to parent and returns parent itself, so
     * every findViewById below searches parent's whole tree.
     */
    val shareView: View =
        LayoutInflater.from(context).inflate(R.layout.layout_share, parent, true)
    private lateinit var circleDownload: Circle
    private lateinit var circleUpload: Circle
    private lateinit var circlePing: Circle
    /**
     * Both stay 0 until the layout listener registered in init runs.
     */
    var measuredWidth = 0
    var measuredHeight = 0

    /**
     * Makes the tested-apps group visible and fills one slot per app with its icon and a rating
     * circle. The slot ids are chosen by app count.
     */
    private fun bindTestedApps(shareView: View) {
        val appCount = testedApps.size
        var appsToBind: List<TestedApp> = testedApps
        // The slot layout depends on how many apps were tested; fewer than three are not shown
        val bindIds =
            when (appCount) {
                0, 1, 2 -> return
                // Three apps skip slots 1, 4 and 6, and the i-th app goes into the i-th listed id.
                3 -> listOf(R.id.app2, R.id.app3, R.id.app5)
                4 -> listOf(R.id.app2, R.id.app3, R.id.app4, R.id.app5)
                5 -> listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5)
                6 -> listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5, R.id.app6)
                else -> {
                    // With more than six apps, only the first five are bound, into app1 to app5,
                    // and app6 is not touched.
                    appsToBind = testedApps.subList(0, 5)
                    listOf(R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5, R.id.app6)
                }
            }

        val testedAppsGroup = shareView.findViewById<Group>(R.id.testedAppsGroup)
        testedAppsGroup.visibility = View.VISIBLE

        for ((i, testedApp) in appsToBind.withIndex()) {
            val appCl = shareView.findViewById<ConstraintLayout>(bindIds[i])
            // getIdentifier returns 0 when no drawable has that name, and a null resources object
            // also gives 0.
            val drawableId = context.resources?.getIdentifier(
                testedApp.iconPath, "drawable", context.packageName
            ) ?: 0

            appCl.visibility = View.VISIBLE

            val appLogoIv = appCl.findViewById<ImageView>(R.id.ivAppLogo)
            appLogoIv?.setImageResource(drawableId)

            val appPerformanceIv = appCl.findViewById<ImageView>(R.id.ivAppPerformance)

            // This when must cover every PerformanceRating, so adding a rating needs a circle
            // drawable here.
            appPerformanceIv?.setImageResource(
                when (testedApp.performance) {
                    PerformanceRating.POOR -> R.drawable.shape_circle_poor
                    PerformanceRating.OK -> R.drawable.shape_circle_ok
                    PerformanceRating.VERY_GOOD -> R.drawable.shape_circle_very_good
                    PerformanceRating.ROCKET -> R.drawable.shape_circle_rocket
                    PerformanceRating.AWESOME -> R.drawable.shape_circle_awesome
                }
            )
        }
    }

    init {
        val shareContentCl =
            shareView.findViewById<ConstraintLayout>(R.id.layout_share_content)

        // A null string leaves testedApps empty, so the title shows 0 apps and bindTestedApps
        // returns early.
        val jsonString = speedTestResultRow.result.appPerformance
        if (jsonString != null) {
            val jsonObject = JSONObject(jsonString)
            // A missing "apps" key makes get throw JSONException, and a non-array value fails the
            // cast; either aborts construction.
            val array = jsonObject["apps"] as JSONArray

            var i = 0
            while (i < array.length()) {
                val testedAppsObject = array.getJSONObject(i)

                testedApps.add(
                    TestedApp(
                        name = testedAppsObject["name"] as String,
                        iconPath = testedAppsObject["icon_path"] as String,
                        performance = PerformanceRating.valueOf(testedAppsObject["performance"] as String)
                    )
                )
                i += 1
            }
        }

        // The listener is never removed, so both fields are refreshed after every layout pass of
        // the tree.
        shareView.viewTreeObserver.addOnGlobalLayoutListener {
            measuredWidth = shareView.width
            measuredHeight = shareView.height
        }

        circleDownload = shareView.findViewById(R.id.cDownload)
        circleDownload.setColor(downloadColor)
        lateinit var circleDownloadLabel: CircularTextView
        circleDownloadLabel = shareView.findViewById(R.id.ctvDownload)
        circleDownloadLabel.setPerformance(downloadPerformance)
        circleUpload = shareView.findViewById(R.id.cUpload)
        circleUpload.setColor(uploadColor)
        lateinit var circleUploadLabel: CircularTextView
        circleUploadLabel = shareView.findViewById(R.id.ctvUpload)
        circleUploadLabel.setPerformance(uploadPerformance)
        circlePing = shareView.findViewById(R.id.cPing)
        circlePing.setColor(pingColor)
        lateinit var circlePingLabel: CircularTextView
        circlePingLabel = shareView.findViewById(R.id.ctvPing)
        circlePingLabel.setPerformance(pingPerformance)

        // Download and upload go through configureCircle for unit and scale, while ping gets its
        // raw latency directly.
        configureCircle(circleDownload, downloadMbps, downloadSpeed)
        configureCircle(circleUpload, uploadMbps, uploadSpeed)
        circlePing.setPingValue(pingMs)

        val shareHeaderTv = shareView.findViewById<TextView>(R.id.share_header_text)
        val shareHeaderText = String.format(
            context.getText(R.string.share_network_name).toString(), networkName
        )
        shareHeaderTv.text = shareHeaderText

        val testedAppsTitleTv =
            shareView.findViewById<TextView>(R.id.tested_with_x_apps_header)

        val testedAppsCount = testedApps.size

        val formatedDate = dateFormat.format(Date(testTimeMillis))

        // The string resource takes the app count first and the formatted date second.
        val testedAppsTitle = String.format(
            context.getText(R.string.share_date_apps).toString(),
            testedAppsCount,
            formatedDate
        )
        testedAppsTitleTv.text = testedAppsTitle

        bindTestedApps(shareView)
    }

    companion object {
        /**
         * Picks a unit from the raw bits per second, then scales both the value and the maximum to
         * it. For example, 45,000 bps falls in the middle branch and shows as 45.0 with the
         * circle's decimal pattern and the mbps string, with maximum kbpsRequirement.
         */
        private fun configureCircle(
            circle: Circle,
            kbpsRequirement: Float,
            bitsPerSecond: Long,
        ) {
            val bitsPerSecondFloat = bitsPerSecond.toFloat()

            if (bitsPerSecondFloat < 1000) {
                circle.numberFormat = NumberFormat.getIntegerInstance(Locale.US)
                // Multiplying by 1,000 undoes the division made in the field initializer, so the
                // maximum is in the same raw unit as the value.
                circle.maxValue = kbpsRequirement * 1_000
                circle.setUnit(circle.context.getString(R.string.kbps))
                circle.setValue(bitsPerSecondFloat)
            } else if (bitsPerSecondFloat < 1_000_000) {
                val valueMbps = bitsPerSecondFloat / 1_000
                when {
                    // Values of 100 or more drop decimals, so 250,000 bps shows as 250.
                    valueMbps >= 100.0F -> circle.numberFormat = DecimalFormat("0")
                    else -> circle.numberFormat = DecimalFormat(circle.decimalPattern)
                }
                circle.maxValue = kbpsRequirement
                circle.setUnit(circle.context.getString(R.string.mbps))
                circle.setValue(valueMbps)
            } else {
                // Divides by a million, so 2,500,000 bps shows as 2.5 with the gbps string, and
                // the maximum is divided by a further 1,000.
                val valueMbps = bitsPerSecondFloat / 1_000_000
                when {
                    valueMbps >= 100.0F -> circle.numberFormat = DecimalFormat("0")
                    else -> circle.numberFormat = DecimalFormat(circle.decimalPattern)
                }
                circle.maxValue = kbpsRequirement / 1_000
                circle.setUnit(circle.context.getString(R.string.gbps))
                circle.setValue(valueMbps)
            }
        }
    }
}
