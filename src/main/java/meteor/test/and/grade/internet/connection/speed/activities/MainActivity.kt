/*
 * Hosts the app's main screen: a four-tab ViewPager2 (speed test, map, coverage, history), a
 * navigation drawer and a monster badge. Tab fragments report themselves through
 * onFragmentAttached, and the activity keeps the first of each type in fields that helper classes
 * also read. Badge taps, pause and resume then dispatch on currentTab to those fragments. onResume
 * and onPause are paired: resume registers the connectivity receiver, attaches the badge listener
 * with a StartupCallback action, links the history fragment and resumes the current map page, and
 * pause undoes each of these. The companion's isResumed mirrors that state process-wide.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import ui.adapter.MainPagerAdapter
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import coverage.CoverageMapFragment
import dialogs.DialogLauncher
import insets.EdgeToEdgeHelper
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import listeners.ActivityHost
import listeners.ConnectivityListener
import listeners.FragmentAttachListener
import listeners.HistoryListener
import listeners.MainActivityCallback
import listeners.MapHost
import listeners.MonsterTapHandler
import listeners.TabSelectionListener
import app.permissions.PermissionChecker
import app.map.MapFragment
import meteor.test.and.grade.internet.connection.speed.R
import monster.MonsterBadge
import monster.RatingDialog
import monster.MonsterDialog
import pages.ActivityRef
import app.parcel.PermissionCallbacks
import app.map2.MonsterPreferences
import receiver.AppBroadcastReceiver
import app.ui.listeners2.BaseDrawerActivity
import app.ui.listeners2.MainClickListener
import app.ui.listeners2.MainDialogTask
import app.ui.listeners2.MainRunnable
import app.ui.listeners2.MainTabSelectedListener
import app.sdk2.DeviceSdk
import app.speedtest2.HistoryFragment
import app.speedtest2.SpeedTestFragment
import app.speedtest2.MonsterDialogHelper
import tabs.TabItem
import tabtitles.TabTitleStrategy
import app.ui.Analytics
import app.ui.AppUtils
import app.ui.ThemeColors

class MainActivity : BaseDrawerActivity(), MonsterTapHandler, MainActivityCallback, MapHost, TabSelectionListener, FragmentAttachListener, ActivityHost, ConnectivityListener, HistoryListener, PermissionCallbacks {

	@JvmField var pagerAdapter: MainPagerAdapter? = null

	@JvmField var viewPager: ViewPager2? = null

	@JvmField var tabLayout: TabLayout? = null

	@JvmField var drawerLayout: DrawerLayout? = null

	@JvmField var drawerToggle: ActionBarDrawerToggle? = null

	@JvmField var toolbar: Toolbar? = null

	@JvmField var navigationView: NavigationView? = null

	@JvmField var monsterView: MonsterBadge? = null

	@JvmField var monsterDialog: MonsterDialog? = null

	@JvmField var historyFragment: HistoryFragment? = null

	@JvmField var mapFragment: MapFragment? = null

	@JvmField var speedTestFragment: SpeedTestFragment? = null

	@JvmField var coverageFragment: CoverageMapFragment? = null

	/**
	 * Index of the shown tab, 0 to 3 in tabsData order, matching PAGE_SCREEN_NAMES.
	 * onMonsterClicked, onPause and onResume branch on it.
	 */
	@JvmField var currentTab: Int = 0

	/**
	 * The id of the tab shown before the current one; MainTabSelectedListener reads it to tell the
	 * previous page it is hidden, then stores the new id.
	 */
	@JvmField var selectedTabId = 0

	@JvmField var rootView: ViewGroup? = null

	@JvmField var firstLaunch = true

	@JvmField val handler = Handler()

	@JvmField var ratingDialog: RatingDialog? = null

	/**
	 * While true the toolbar's menu icon opens the drawer (MainClickListener mode 1).
	 */
	@JvmField var drawerEnabled = true

	/**
	 * Whether the toolbar shows the white menu icon, which onCreate sets; SpeedTestFragment swaps it
	 * for the light blue one while a test runs.
	 */
	@JvmField var isMenuWhite = true

	/**
	 * Set by StartupCallback the first time it posts the delayed welcome, so it is posted at most
	 * once.
	 */
	@JvmField val welcomeShown = AtomicBoolean(false)

	/**
	 * StartupCallback starts a waiting test only while this is 0; nothing in the app changes it.
	 */
	@JvmField var pendingAction = 0

	@JvmField var testState: SpeedTestState = SpeedTestState.READY

	@JvmField var connectionState: ConnectionState = ConnectionState.UNKNOWN

	@JvmField var connectivityReceiver: AppBroadcastReceiver? = null

	@JvmField var locationHelper: PermissionChecker? = null

	@JvmField var locationSource: DeviceSdk? = null

	/**
	 * The MainRunnable mode 1 task, the same mode that autoStartTest governs.
	 */
	@JvmField val dismissRunnable = MainRunnable(this, 1)

	/**
	 * Only position 1 (map) and position 2 (coverage) give a fragment; 0, 3 and any other value
	 * give null, so page pause and resume reach only those two tabs.
	 */
	fun getTabFragment(position: Int): ActivityRef? {
		var mainFragment: ActivityRef? = null
		if (position == 1) mainFragment = mapFragment
		else if (position == 2) mainFragment = coverageFragment
		return mainFragment
	}

	enum class SpeedTestState {
		READY,
		STARTED,
		FINISHED,
		RUNNING_PING,
		RUNNING_DOWNLOAD,
		RUNNING_UPLOAD
	}

	enum class ConnectionState {
		UNKNOWN, CONNECTED, DISCONNECTED
	}

	/**
	 * LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open, while code can still
	 * open it.
	 */
	fun setDrawerSwipeEnabled(value: Boolean) {
		if (value) {
			drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
		} else {
			drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
		}
	}

	/**
	 * If the pro flag is unset and every dialog has already been shown, the "all set" dialog task
	 * wins over any tab-specific dialog. Otherwise the reaction depends on currentTab. Tabs 1 to 3
	 * react only if their fragment has attached, and any other tab value does nothing.
	 */
	override fun onMonsterClicked() {
		MonsterPreferences.getInstance()
		if (!MonsterPreferences.getPreferenceFlag("pref_monster_dialog_pro")) {
			Analytics.INSTANCE.trackEvent("main_activity", "clicked_monster", "you_are_all_set_dialog")
			MonsterPreferences.getInstance()
			if (MonsterPreferences.haveAllDialogsBeenShown()) {
				monsterView!!.setAction(MainDialogTask(this, 3))
				return
			}
		}
		if (currentTab == 0) {
			speedTestFragment?.let {
				// The order of the checks matters. A visible start button means the test has not
				// started, an app list at full alpha comes next, and any other state falls through
				// to the general info dialog.
				if (it.startButton.getVisibility() == View.VISIBLE) {
					Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_test_start_dialog")
					if (AppUtils.isFragmentActive(it)) {
						it.monsterBadge?.let { badge ->
							badge.setAction(MonsterDialogHelper(it, 3))
						}
					}
				} else if (it.appList != null && it.appList!!.alpha == 1f) {
					Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_apps_dialog")
					if (AppUtils.isFragmentActive(it)) {
						it.monsterBadge!!.setAction(MonsterDialogHelper(it, 4))
					}
				} else {
					Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_monster", "show_general_info_dialog")
					// The dialog is built once on the fragment and reused on later taps.
					if (it.monsterDialog == null) {
						it.monsterDialog = MonsterDialog(it.monsterBadge)
					}
					it.monsterDialog!!.setPositiveButton(it.getString(R.string.got_it), null)
					it.monsterDialog!!.show(0, it.getString(R.string.monster_dialog_title_speedtest), it.getString(R.string.monster_dialog_message_speedtest))
				}
			}
		} else if (currentTab == 1) {
			mapFragment?.let {
				Analytics.INSTANCE.trackEvent("map_and_stats_fragment", "clicked_monster", "show_general_info_dialog")
				monsterView!!.setAction(MainDialogTask(this, 4))
			}
		} else if (currentTab == 2) {
			coverageFragment?.let {
				Analytics.INSTANCE.trackEvent("coverage_fragment", "clicked_monster", "show_general_info_dialog")
				monsterView!!.setAction(MainDialogTask(this, 1))
			}
		} else if (currentTab == 3) {
			historyFragment?.let {
				Analytics.INSTANCE.trackEvent("history_fragment", "clicked_monster", "show_general_info_dialog")
				monsterView!!.setAction(MainDialogTask(this, 0))
			}
		}
	}

	override fun onPermissionsDenied(requestCode: Int, list: List<String>) {
	}

	override fun onPermissionsGranted(requestCode: Int, list: ArrayList<String>) {
	}

	/**
	 * Only the first instance of each fragment type is stored, and later ones are ignored. For
	 * history, however, the stored fragment, not necessarily the new one, is given this activity
	 * on every call.
	 */
	override fun onFragmentAttached(fragment: Fragment?) {
		if (fragment is HistoryFragment) {
			if (historyFragment == null) historyFragment = fragment
			historyFragment!!.mainActivity = this
		} else if (fragment is MapFragment) {
			if (mapFragment == null) mapFragment = fragment
		} else if (fragment is SpeedTestFragment) {
			if (speedTestFragment == null) speedTestFragment = fragment
		} else if (fragment is CoverageMapFragment) {
			if (coverageFragment == null) coverageFragment = fragment
		}
	}

	public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Code 3000 re-reads the swipe preference. Code 4000 with result 1 reloads history and the
		// map stats, and mapFragment must already be attached then or the !! throws.
		if (requestCode == 3000) {
			MonsterPreferences.getInstance()
			setDrawerSwipeEnabled(MonsterPreferences.getPreferences().getBoolean("pref_swipe_menu", false))
		} else if (requestCode == 4000) {
			if (resultCode == 1) {
				historyFragment?.let {
					it.loadHistory()
					val viewModel = mapFragment!!.viewModel
					viewModel.loadStats()
					viewModel.loadStatsForFilter()
				}
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// The drawer toggle needs configuration changes to keep its icon state right.
		drawerToggle!!.onConfigurationChanged(newConfig)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The theme must be applied before super.onCreate for it to take effect on the inflated
		// views.
		AppUtils.applyTheme(this)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)

		rootView = findViewById(R.id.activity_main)
		EdgeToEdgeHelper.applyEdgeToEdge(rootView)
		ThemeColors.INSTANCE.init(this)

		// The tab ids 0 to 3 are the same indexes that currentTab, getTabFragment and
		// PAGE_SCREEN_NAMES use.
		val tabsData = ArrayList<TabItem>()
		tabsData.add(TabItem(getString(R.string.speedtest), 0))
		tabsData.add(TabItem(getString(R.string.map), 1))
		tabsData.add(TabItem(getString(R.string.coverage), 2))
		tabsData.add(TabItem(getString(R.string.history), 3))

		pagerAdapter = MainPagerAdapter(this)

		toolbar = findViewById(R.id.mainActivityToolbar)
		toolbar!!.setTitle(R.string.app_name)
		setSupportActionBar(toolbar)

		viewPager = findViewById(R.id.viewPager)
		viewPager!!.setAdapter(pagerAdapter)
		// With four pages, a limit of 3 keeps every page created while the first tab is shown.
		viewPager!!.setOffscreenPageLimit(3)
		// Each page shown is reported as a screen view under the name the page's analytics use.
		viewPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
			override fun onPageSelected(position: Int) {
				// The position indexes PAGE_SCREEN_NAMES, which has four entries; adding a page
				// without a name here would throw.
				Analytics.INSTANCE.reportScreenView(this@MainActivity, PAGE_SCREEN_NAMES[position])
			}
		})
		// disable ViewPager's swipe
		viewPager!!.setUserInputEnabled(false)
		// The first tab is reported directly.
		Analytics.INSTANCE.reportScreenView(this, "speedtest_fragment")
		tabLayout = findViewById(R.id.tabs)
		// attach the tabs to the pager. Attaching the tabs twice throws, and so does attaching before
		// the pager has its adapter, which is set a few lines above.
		TabLayoutMediator(tabLayout!!, viewPager!!, TabTitleStrategy(tabsData, 17)).attach()
		// This moves the tab indicator to the pager's current item without animation.
		tabLayout!!.setScrollPosition(viewPager!!.getCurrentItem(), 0f, true, true)

		drawerLayout = findViewById(R.id.drawerLayout)
		navigationView = findViewById(R.id.navigationView)
		navigationView!!.setItemIconTintList(null)
		navigationView!!.setNavigationItemSelectedListener(MainDialogTask(this, 2))
		drawerToggle = ActionBarDrawerToggle(this, drawerLayout!!, toolbar!!, R.string.drawer_open, R.string.drawer_close)
		drawerLayout!!.addDrawerListener(drawerToggle!!)
		MonsterPreferences.getInstance()
		setDrawerSwipeEnabled(MonsterPreferences.getPreferences().getBoolean("pref_swipe_menu", false))
		// With the indicator off, toolbar navigation taps go to toolbarNavigationClickListener
		// instead of the toggle, so MainClickListener decides what the menu icon does.
		drawerToggle!!.setDrawerIndicatorEnabled(false)
		drawerToggle!!.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp)
		drawerToggle!!.toolbarNavigationClickListener = MainClickListener(this, 1)

		monsterView = MonsterBadge()
		monsterView!!.attachTo(rootView)

		tabLayout!!.addOnTabSelectedListener(MainTabSelectedListener(this, tabsData))

		// Created once here; it is registered in onResume and unregistered in onPause.
		connectivityReceiver = AppBroadcastReceiver()
		connectivityReceiver?.target = this@MainActivity

		locationSource = DeviceSdk(0)
		locationHelper = PermissionChecker(
			applicationContext,
			locationSource!!
		)
		// Back closes an open drawer first; otherwise the activity finishes.
		onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) drawerLayout!!.closeDrawer(GravityCompat.START)
				else finish()
			}
		})
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// The toggle consumes the home item only when it handles it; anything else goes to the
		// default handling.
		return if (drawerToggle!!.onOptionsItemSelected(item)) {
			true
		} else super.onOptionsItemSelected(item)
	}

	override fun onPause() {
		// Cleared first so code checking isResumed sees the pause before the teardown below. The
		// receiver unregistered here is the one registered in onResume.
		MainActivity.isResumed = false
		connectivityReceiver?.let { unregisterReceiver(it) }
		monsterView?.let {
			it.listener = null
			it.setAction(null)
		}
		historyFragment?.mainActivity = null
		getTabFragment(currentTab)?.let { it.onPagePause() }
		super.onPause()
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		// syncState after restore makes the toggle reflect whether the drawer was left open.
		drawerToggle!!.syncState()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Results are forwarded to DialogLauncher with this activity as the callback target.
		DialogLauncher.dispatchPermissionsResult(requestCode, permissions, grantResults, this)
	}

	override fun onResume() {
		super.onResume()
		MainActivity.isResumed = true
		val badge = monsterView!!
		MonsterPreferences.getInstance()
		// The badge style is re-chosen on every resume, so a pro change made elsewhere shows on
		// return.
		if (MonsterPreferences.isProEnabled()) {
			badge.showProBadge()
		} else {
			badge.showDefaultBadge()
		}
		monsterView!!.listener = this
		// A fresh StartupCallback is set on every resume, while welcomeShown keeps its welcome to
		// a single posting.
		monsterView!!.setAction(StartupCallback(this))
		historyFragment?.mainActivity = this
		@Suppress("DEPRECATION")
		if (connectivityReceiver != null) {
			val filter = IntentFilter()
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
			// From API 33, registration goes through ContextCompat with an explicit exported flag;
			// older versions use the plain call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				ContextCompat.registerReceiver(this, connectivityReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
			else
				registerReceiver(connectivityReceiver, filter)
		}
		getTabFragment(currentTab)?.let { it.onPageResume() }
		// With location permission, the my-location layer is turned on for whichever maps have
		// attached and are ready; a null map is skipped.
		if (locationHelper!!.hasLocationPermission()) {
			coverageFragment?.let {
				it.map?.setMyLocationEnabled(true)
			}
			mapFragment?.let {
				it.mapPresenter.map?.setMyLocationEnabled(true)
			}
		}
	}

	companion object {
		/**
		 * Set true in onResume and false in onPause; as a companion field it is shared by every
		 * instance.
		 */
		var isResumed = false

		@JvmField
		val PAGE_SCREEN_NAMES = arrayOf("speedtest_fragment", "map_and_stats_fragment", "coverage_fragment", "history_fragment")

		/**
		 * When true, MainRunnable mode 1 starts a test once the speed test tab is shown. Nothing in
		 * the app sets it, so it stays off.
		 */
		@JvmField
		var autoStartTest = false
	}
}
