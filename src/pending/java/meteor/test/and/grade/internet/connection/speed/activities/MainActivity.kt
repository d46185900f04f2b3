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
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.s0_2
import androidx.lifecycle.k0_2
import androidx.viewpager2.widget.ViewPager2
import ui.adapter.MainPagerAdapter
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import coroutines.CoroutineLauncher
import coverage.CoverageMapFragment
import dialogs.DialogLauncher
import insets.InsetsHelper
import io.sentry.f4_2
import java.util.ArrayList
import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean
import listeners.ActivityHost
import listeners.ConnectivityListener
import listeners.FragmentAttachListener
import listeners.HistoryListener
import listeners.MainActivityCallback
import listeners.MapHost
import listeners.MonsterTapHandler
import listeners.TabSelectionListener
import location.PermissionChecker
import app.map.MapFragment
import meteor.test.and.grade.internet.connection.speed.R
import monster.MonsterBadge
import monster.RatingDialog
import monster.SimpleMonsterDialog
import pages.ActivityRef
import app.parcel.PermissionCallbacks
import app.map2.MonsterPreferences
import receiver.AppBroadcastReceiver
import recycler.RecyclerAdapter
import app.ui.listeners2.BaseDrawerActivity
import screens.DrawerToggleHelper
import app.ui.listeners2.MainClickListener
import app.ui.listeners2.MainDialogTask
import app.ui.listeners2.MainRunnable
import app.ui.listeners2.MainTabSelectedListener
import app.sdk2.DeviceSdk
import app.speedtest2.HistoryFragment
import app.speedtest2.SpeedTestFragment
import speedtest.SpeedTestMonsterTask
import tabs.TabItem
import tabsync.TabLayoutPageCallback
import tabsync.ViewPagerTabListener
import tabtitles.TabTitleStrategy
import app.ui.Analytics
import app.ui.AppUtils
import app.ui.ThemeColors
import viewmodels.MapLoadJob

class MainActivity : BaseDrawerActivity(), MonsterTapHandler, MainActivityCallback, MapHost, TabSelectionListener, FragmentAttachListener, ActivityHost, ConnectivityListener, HistoryListener, PermissionCallbacks {

	var pagerAdapter: MainPagerAdapter? = null

	var viewPager: ViewPager2? = null

	var tabLayout: TabLayout? = null

	var drawerLayout: DrawerLayout? = null

	var drawerToggle: DrawerToggleHelper? = null

	var toolbar: Toolbar? = null

	var navigationView: NavigationView? = null

	var monsterBadge: MonsterBadge? = null

	var infoDialog: SimpleMonsterDialog? = null

	var historyFragment: HistoryFragment? = null

	var mapFragment: MapFragment? = null

	var speedTestFragment: SpeedTestFragment? = null

	var coverageFragment: CoverageMapFragment? = null

	var currentTab: Int = 0

	var pendingTab = 0

	var rootView: ViewGroup? = null

	var firstLaunch = true

	val handler = Handler()

	var loadingOverlay: RatingDialog? = null

	val testInProgress = AtomicBoolean(false)

	var testState: SpeedTestState = SpeedTestState.READY

	var connectionState: ConnectionState = ConnectionState.UNKNOWN

	var connectivityReceiver: AppBroadcastReceiver? = null

	var locationHelper: PermissionChecker? = null

	var locationSource: DeviceSdk? = null

	val dismissRunnable = MainRunnable(this, 1)

	/**
	 * Only tab 1 (map) and tab 2 (coverage) get page pause/resume calls. Other positions return
	 * null.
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

	fun setDrawerSwipeEnabled(value: Boolean) {
		if (value) {
			drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
		} else {
			drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
		}
	}

	/**
	 * If "pref_monster_dialog_pro" is unset and all preferences are set, this shows the all-set
	 * dialog and stops. Otherwise the dialog depends on the current tab.
	 */
	override fun onMonsterClicked() {
		MonsterPreferences.getInstance()
		if (!MonsterPreferences.isSet("pref_monster_dialog_pro")) {
			Analytics.trackEvent("main_activity", "clicked_monster", "you_are_all_set_dialog")
			MonsterPreferences.getInstance()
			if (MonsterPreferences.isAllSet()) {
				monsterBadge!!.setAction(MainDialogTask(this, 3))
				return
			}
		}
		if (currentTab == 0) {
			speedTestFragment?.let {
				// On the speed test tab, a visible start button wins. Next comes a fully opaque
				// apps view. Otherwise the general info dialog is created once and reused.
				if (it.startButton.getVisibility() == View.VISIBLE) {
					Analytics.trackEvent("speedtest_fragment", "clicked_monster", "show_test_start_dialog")
					if (AppUtils.isAttached(it)) {
						it.monsterBadge?.let { badge ->
							badge.setAction(SpeedTestMonsterTask(it, 3))
						}
					}
				} else if (it.appsView != null && it.appsView!!.alpha == 1f) {
					Analytics.trackEvent("speedtest_fragment", "clicked_monster", "show_apps_dialog")
					if (AppUtils.isAttached(it)) {
						it.monsterBadge!!.setAction(SpeedTestMonsterTask(it, 4))
					}
				} else {
					Analytics.trackEvent("speedtest_fragment", "clicked_monster", "show_general_info_dialog")
					if (it.infoDialog == null) {
						it.infoDialog = SimpleMonsterDialog(it.monsterBadge)
					}
					it.infoDialog!!.show(it.getString(R.string.got_it), null)
				}
			}
		} else if (currentTab == 1) {
			mapFragment?.let {
				Analytics.trackEvent("map_and_stats_fragment", "clicked_monster", "show_general_info_dialog")
				monsterBadge!!.setAction(MainDialogTask(this, 4))
			}
		} else if (currentTab == 2) {
			coverageFragment?.let {
				Analytics.trackEvent("coverage_fragment", "clicked_monster", "show_general_info_dialog")
				monsterBadge!!.setAction(MainDialogTask(this, 1))
			}
		} else if (currentTab == 3) {
			historyFragment?.let {
				Analytics.trackEvent("history_fragment", "clicked_monster", "show_general_info_dialog")
				monsterBadge!!.setAction(MainDialogTask(this, 0))
			}
		}
	}

	override fun onPermissionsDenied(requestCode: Int, list: List<String>) {
		Objects.toString(list)
	}

	override fun onPermissionsGranted(requestCode: Int, list: ArrayList<String>) {
		Objects.toString(list)
	}

	/**
	 * Only the first fragment of each type is kept, and later instances are ignored. On every
	 * history attach, the stored history fragment is pointed back at this activity.
	 */
	override fun onFragmentAttached(fragment: Fragment?) {
		Objects.toString(fragment)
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
		// Request 3000 re-reads the swipe preference. Request 4000 with result 1 refreshes history
		// and reloads the map markers; this needs `mapFragment` to be set whenever
		// `historyFragment` is.
		if (requestCode == 3000) {
			MonsterPreferences.getInstance()
			setDrawerSwipeEnabled(MonsterPreferences.getPreferences().getBoolean("pref_swipe_menu", false))
		} else if (requestCode == 4000) {
			if (resultCode == 1) {
				historyFragment?.let {
					it.refresh()
					val viewModel = mapFragment!!.getViewModel()
					CoroutineLauncher.launch(k0_2.f(viewModel), MapLoadJob(viewModel, null, 2))
					viewModel.refreshMarkers()
				}
			}
		}
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// The drawer toggle needs configuration changes to keep its indicator correct.
		drawerToggle!!.onConfigurationChanged(newConfig)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		AppUtils.applyTheme(this)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)

		rootView = findViewById(R.id.activity_main)
		InsetsHelper.applyTo(rootView)
		ThemeColors.init(this)

		// This order fixes tab positions 0 to 3, which `currentTab`, `getTabFragment` and
		// `onMonsterClicked` rely on.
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
		// With four pages, a limit of 3 keeps every page alive from any position, so the stored
		// fragment references stay usable.
		viewPager!!.setOffscreenPageLimit(3)
		viewPager!!.registerOnPageChangeCallback(androidx.viewpager2.adapter.c_2(this, 2))
		// disable ViewPager's swipe
		viewPager!!.setUserInputEnabled(false)
		Analytics.reportScreenView(this, "speedtest_fragment")
		tabLayout = findViewById(R.id.tabs)
		// attach the tabs to the pager
		val mediator = f4_2(
			tabLayout!!,
			viewPager!!,
			TabTitleStrategy(tabsData, 17)
		)
		// Attaching the tabs twice throws. The pager adapter must already be set, as it is a few
		// lines above.
		if (mediator.a) {
			throw IllegalStateException("TabLayoutMediator is already attached")
		}
		mediator.e = viewPager!!.getAdapter()
		if (mediator.e == null) {
			throw IllegalStateException("TabLayoutMediator attached before ViewPager2 has an adapter")
		}
		mediator.a = true
		viewPager!!.registerOnPageChangeCallback(TabLayoutPageCallback(tabLayout!!))
		tabLayout!!.a(ViewPagerTabListener(viewPager!!, 1))
		(mediator.e as RecyclerAdapter).observable.registerObserver(androidx.viewpager2.adapter.d_2(mediator, 2))
		mediator.s()
		// This selects the tab that matches the pager's current page.
		tabLayout!!.n(viewPager!!.getCurrentItem(), 0f, true, true, true)

		drawerLayout = findViewById(R.id.drawerLayout)
		navigationView = findViewById(R.id.navigationView)
		navigationView!!.setItemIconTintList(null)
		navigationView!!.setNavigationItemSelectedListener(MainDialogTask(this, 2))
		drawerToggle = DrawerToggleHelper(this, this, drawerLayout!!, toolbar!!)
		drawerLayout!!.a(drawerToggle!!)
		MonsterPreferences.getInstance()
		// The drawer stays locked closed unless "pref_swipe_menu" is true.
		setDrawerSwipeEnabled(MonsterPreferences.getPreferences().getBoolean("pref_swipe_menu", false))
		// The indicator is off, so the menu icon and its click listener drive the drawer.
		drawerToggle!!.setDrawerIndicatorEnabled(false)
		drawerToggle!!.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp)
		drawerToggle!!.toolbarNavigationClickListener = MainClickListener(this, 1)

		monsterBadge = MonsterBadge()
		monsterBadge!!.attachTo(rootView)

		tabLayout!!.a(MainTabSelectedListener(this, tabsData))

		connectivityReceiver = AppBroadcastReceiver()
		connectivityReceiver?.listener = this@MainActivity

		locationSource = DeviceSdk(0)
		locationHelper = PermissionChecker(
			applicationContext,
			locationSource!!
		)
		onBackPressedDispatcher.addCallback(s0_2(this, 2))
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return if (drawerToggle!!.onOptionsItemSelected(item)) {
			true
		} else super.onOptionsItemSelected(item)
	}

	override fun onPause() {
		// `isResumed` lives in the companion object, so it is shared by all instances of this
		// activity.
		isResumed = false
		// The receiver registered in `onResume` is unregistered here, keeping the pair balanced on
		// every pause.
		connectivityReceiver?.let { unregisterReceiver(it) }
		monsterBadge?.let {
			it.listener = null
			it.setAction(null)
		}
		// The activity reference on the history fragment is cleared while paused.
		historyFragment?.mainActivity = null
		getTabFragment(currentTab)?.let { it.onPagePause() }
		super.onPause()
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		// Syncing after `onPostCreate` lets the indicator match the restored drawer state.
		drawerToggle!!.syncState()
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		DialogLauncher.dispatchPermissionsResult(requestCode, permissions, grantResults, this)
	}

	override fun onResume() {
		super.onResume()
		isResumed = true
		val badge = monsterBadge!!
		MonsterPreferences.getInstance()
		if (MonsterPreferences.isProEnabled()) {
			badge.showProBadge()
		} else {
			badge.showDefaultBadge()
		}
		monsterBadge!!.listener = this
		monsterBadge!!.setAction(MonitorMonsterTask(this))
		@Suppress("DEPRECATION")
		if (connectivityReceiver != null) {
			val filter = IntentFilter()
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
			// From Tiramisu on, registration goes through a helper. Older versions call
			// `registerReceiver` directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				kotlin.io.path.b_2.y(this, connectivityReceiver, filter)
			else
				registerReceiver(connectivityReceiver, filter)
		}
		getTabFragment(currentTab)?.let { it.onPageResume() }
		// Google Maps throws a SecurityException when the my-location layer is enabled without
		// location permission.
		if (locationHelper!!.hasLocationPermission()) {
			coverageFragment?.let {
				it.googleMap?.setMyLocationEnabled(true)
			}
			mapFragment?.let {
				it.getMapController().googleMap?.setMyLocationEnabled(true)
			}
		}
	}

	companion object {
		var isResumed = false
	}
}
