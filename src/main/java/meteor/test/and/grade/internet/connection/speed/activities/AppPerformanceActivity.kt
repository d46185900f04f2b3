/*
 * Shows how the latest stored speed test result rates against the requirements of one chosen app,
 * using three gauges and labels for download, upload and ping. onCreate loads that result from the
 * database and reads the chosen apps from the performance config into items. It then builds a
 * pager with one page per app and opens the page given by the intent, and updatePerformance
 * repaints the gauges for a page position. The three color fields start at -1 and record whether
 * each gauge has been painted yet, so the first paint is instant and later ones animate. A monster
 * badge is attached in onCreate, gets its listener and action in onResume, and has them cleared in
 * onPause.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.activity.OnBackPressedCallback
import androidx.viewpager.widget.ViewPager
import app.animation.LayoutListener
import insets.EdgeToEdgeHelper
import java.util.ArrayList
import listeners.FragmentAttachListener
import listeners.MonsterTapHandler
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.Circle
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import monster.MonsterBadge
import monster.MonsterDialog
import performance.AppEntry
import performance.Metric
import performance.PerformanceRating
import choice.ChoiceState
import model.SpeedTestResult
import app.ui.listeners2.AppPerformanceDialogTask
import screens.AppPerformancePagerAdapter
import app.ui.listeners2.AppPerformanceScrollListener
import app.ui.listeners2.BaseDrawerActivity
import transitions.WindowTransitions
import app.ui.Analytics
import app.ui.AppUtils
import app.ui.ThemeColors

class AppPerformanceActivity : BaseDrawerActivity(), MonsterTapHandler, FragmentAttachListener {

	lateinit var items: ArrayList<ChoiceState>

	@JvmField var lastResult: SpeedTestResult? = null

	var pager: ViewPager? = null

	@JvmField var tutorialOverlay: MonsterBadge? = null

	@JvmField var generalInfoDialog: MonsterDialog? = null

	@JvmField var rootView: ViewGroup? = null

	lateinit var downloadTextView: CircularTextView

	lateinit var uploadTextView: CircularTextView

	lateinit var pingTextView: CircularTextView

	lateinit var downloadCircle: Circle

	lateinit var uploadCircle: Circle

	lateinit var pingCircle: Circle

	@JvmField val handler: Handler = Handler()

	var downloadColor: Int = -1

	var uploadColor: Int = -1

	var pingColor: Int = -1

	/**
	 * Looks up the app at position in items and rates lastResult against its requirements. It
	 * throws if position is outside items or the app has no requirements. When lastResult is null,
	 * the gauges keep the reset values set below and only the colors and labels change, using null
	 * ratings.
	 */
	fun updatePerformance(position: Int) {
		val app = items.get(position).app
		val requirements = app.requirements!!
		val download = requirements.getRequirement(PerformanceRating.AWESOME)
		val upload = requirements.getRequirement(PerformanceRating.AWESOME)
		val poor = requirements.getRequirement(PerformanceRating.POOR)
		val awesome = requirements.getRequirement(PerformanceRating.AWESOME)
		// The thresholds are divided by 1000 before they reach the gauges, so a minDownload of
		// 25000 becomes 25.0.
		val downloadMbps = download!!.minDownload.toFloat() / 1000
		val uploadMbps = upload!!.minUpload.toFloat() / 1000
		val poorLatency = poor!!.maxLatency.toFloat()
		val awesomeLatency = awesome!!.maxLatency.toFloat()
		// The ping gauge spans the gap between the poor and awesome latency limits; for example,
		// 200 and 40 give a maximum of 160, with 40 as its awesome mark.
		pingCircle.setMaxValue(poorLatency - awesomeLatency)
		pingCircle.setMaxAwesomePingValue(awesomeLatency)
		downloadCircle.setValue(0f)
		uploadCircle.setValue(0f)
		pingCircle.setValue(10000f)

		var downloadRating: PerformanceRating? = lastResult?.let {
			requirements.getRating(it.downloadSpeed, Metric.DOWNLOAD)
		}

		var downloadColor = ThemeColors.INSTANCE.getColorForPerformance(downloadRating)

		var uploadRating: PerformanceRating? = lastResult?.let {
			requirements.getRating(it.uploadSpeed, Metric.UPLOAD)
		}
		var uploadColor = ThemeColors.INSTANCE.getColorForPerformance(uploadRating)

		// without a measured latency the ping is rated poor
		var pingRating: PerformanceRating? = lastResult?.let { result ->
			val latency = result.latency
			if (latency > 0L) {
				requirements.getRating(latency, Metric.LATENCY)
			} else PerformanceRating.POOR
		}
		var latencyColor = ThemeColors.INSTANCE.getColorForPerformance(pingRating)

		// A rocket result overrides every rating and color: downloadRating becomes ROCKET and is
		// chained into pingRating and then uploadRating.
		if (AppEntry.isRocket(lastResult)) {
			downloadRating = PerformanceRating.ROCKET
			downloadColor = ThemeColors.INSTANCE.getColorRocket()
			uploadColor = ThemeColors.INSTANCE.getColorRocket()
			latencyColor = ThemeColors.INSTANCE.getColorRocket()
			pingRating = downloadRating
			uploadRating = pingRating
		}

		// The gauge values are set only when `lastResult` is present.
		lastResult?.let { AppUtils.setSpeedValue(Application.instance.applicationContext, downloadCircle, downloadMbps, it.downloadSpeed) }
		// The local downloadColor shadows the field, hence this.downloadColor. A field value of -1
		// means the gauge has never been painted, so it is painted at once and the field stores
		// that first color. After that, each call animates toward the new color, and the field is
		// not updated again.
		if (this.downloadColor == -1) {
			this.downloadColor = downloadColor
			downloadCircle.setColor(downloadColor)
		} else {
			downloadCircle.setColorChangeAnimationTime(300)
			downloadCircle.animateColor(downloadColor)
		}

		// Labels are set even without a result; the rating passed is then null.
		downloadTextView.setPerformance(downloadRating)

		lastResult?.let { AppUtils.setSpeedValue(Application.instance.applicationContext, uploadCircle, uploadMbps, it.uploadSpeed) }
		if (this.uploadColor == -1) {
			this.uploadColor = uploadColor
			uploadCircle.setColor(uploadColor)
		} else {
			uploadCircle.setColorChangeAnimationTime(300)
			uploadCircle.animateColor(uploadColor)
		}
		uploadTextView.setPerformance(uploadRating)

		lastResult?.let { pingCircle.setPingValue(it.latency) }
		if (this.pingColor == -1) {
			this.pingColor = latencyColor
			pingCircle.setColor(latencyColor)
		} else {
			pingCircle.setColorChangeAnimationTime(300)
			pingCircle.animateColor(latencyColor)
		}
		pingTextView.setPerformance(pingRating)
	}

	override fun onFragmentAttached(fragment: Fragment?) {
	}

	// Posted 2 s after the screen opens while the hint is unseen; it opens the same hint as a tap
	// on the monster.
	@JvmField val pendingRunnable = Runnable { tutorialOverlay?.setAction(AppPerformanceDialogTask(this, 0)) }

	override fun onCreate(savedInstanceState: Bundle?) {
		AppUtils.applyTheme(this)
		super.onCreate(savedInstanceState)

		// requestFeature must come before setContentView, or Android throws.
		window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)

		WindowTransitions.setup(this)

		setContentView(R.layout.activity_app_performance)

		rootView = findViewById(R.id.activity_app_performance)
		EdgeToEdgeHelper.applyEdgeToEdge(rootView)

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setDisplayShowHomeEnabled(true)
		supportActionBar!!.setTitle(R.string.app_performance_title)
		downloadTextView = findViewById(R.id.ctvDownload)
		downloadCircle = findViewById(R.id.cDownload)
		uploadTextView = findViewById(R.id.ctvUpload)
		uploadCircle = findViewById(R.id.cUpload)
		pingTextView = findViewById(R.id.ctvPing)
		pingCircle = findViewById(R.id.cPing)

		val database = SpeedTestDatabase.getInstance(this)
		val rxTest = database.speedTestDao()
		// The newest stored result, read here on the main thread; it may be null, which
		// updatePerformance handles.
		lastResult = rxTest.getLatest()

		// ViewPager
		pager = findViewById(R.id.pager)
		val pagerAdapter = AppPerformancePagerAdapter(this, supportFragmentManager)
		pager!!.setAdapter(pagerAdapter)
		pager!!.addOnPageChangeListener(AppPerformanceScrollListener(this))

		// needed to show smaller adjacent cards
		pager!!.setClipToPadding(false)
		// Padding the pager by the preview width on both sides and using a page margin of minus
		// twice that width pulls the neighbouring pages into view. With a width of 40, the padding
		// is 40 each side and the margin is -80.
		val screenMargin = getResources().getDimension(R.dimen.app_performance_card_preview_width).toInt()
		pager!!.setPaddingRelative(screenMargin, 0, screenMargin, 0)
		pager!!.setPageMargin(-2 * screenMargin)

		val prefs = Application.getSettingsService()
		// Settings are loaded once, before the performance config is read.
		if (!prefs.isLoaded()) {
			prefs.load()
		}

		// The pages are the chosen apps of the loaded config, as the speed-test tab's rows are, so a
		// row's position ("extra_item_nr") is its app's page.
		items = Application.getPerformanceConfig().selectedChoices as ArrayList<ChoiceState>
		// This keeps every app page alive. If items is empty, updatePerformance below throws on
		// index 0.
		pager!!.setOffscreenPageLimit(items.size)

		pagerAdapter.notifyDataSetChanged()

		val intent = intent
		val pos: Int
		// The extra is not range-checked. ViewPager clamps it for setCurrentItem, but
		// updatePerformance uses it as it stands.
		pos = if (intent != null) {
			intent.getIntExtra("extra_item_nr", DEFAULT_ITEM_INDEX)
		} else DEFAULT_ITEM_INDEX
		pager!!.setCurrentItem(pos)
		updatePerformance(pos)
		// The badge is created here, and onResume sets its listener and action, relying on
		// rootView being non-null once onCreate has run.
		tutorialOverlay = MonsterBadge()
		tutorialOverlay!!.attachTo(rootView)
		pager!!.getViewTreeObserver().addOnGlobalLayoutListener(LayoutListener(this, 7))
		// Back closes the screen with the shared-element return transition, back into the app row.
		onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() = supportFinishAfterTransition()
		})
	}

	/**
	 * The toolbar's home arrow goes through the back dispatcher, so it closes the screen the same
	 * way Back does.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				onBackPressedDispatcher.onBackPressed()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onPause() {
		super.onPause()
		// The badge's listener and action are cleared while paused; onResume sets them again.
		tutorialOverlay?.let {
			it.listener = null
			it.setAction(null)
		}
	}

	override fun onResume() {
		super.onResume()
		if (rootView != null) {
			tutorialOverlay!!.listener = this@AppPerformanceActivity
			tutorialOverlay!!.setAction(AppPerformanceDialogTask(this, 1))
		}
	}

	/**
	 * Removes the delayed hint so it cannot fire after the screen stops.
	 */
	override fun onStop() {
		super.onStop()
		handler.removeCallbacks(pendingRunnable)
		// The badge's hint is the general info dialog, which dismiss closes only while it shows.
		generalInfoDialog?.let {
			val dialogView = it.dialog
			if (dialogView != null && dialogView.isShowing) {
				generalInfoDialog!!.dismiss()
			}
		}
	}

	override fun onSupportNavigateUp(): Boolean {
		finish()
		return true
	}

	/**
	 * The click is logged, then the badge is given the same mode-0 dialog task that
	 * pendingRunnable uses.
	 */
	override fun onMonsterClicked() {
		Analytics.INSTANCE.trackEvent("app_performance_activity", "clicked_monster", "show_general_info_dialog")
		tutorialOverlay!!.setAction(AppPerformanceDialogTask(this, 0))
	}

	companion object {

		/**
		 * The page shown when the intent carries no "extra_item_nr".
		 */
		const val DEFAULT_ITEM_INDEX = 0
	}
}
