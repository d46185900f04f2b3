/*
 * Shows speed test results as markers on a Google map, with All/Best/Worst filter buttons, header
 * statistics, and warning cards for a missing location permission or a switched-off location
 * service. onCreateView binds the views by hand and creates the MapView. onViewCreated wires the
 * buttons and starts the view model's updates. The view model then pushes MapUpdate values to
 * renderState and MapViewAction values to handleViewAction. Every lifecycle callback is forwarded
 * to the MapView, which is added to its container in onResume and removed in onPause. Permission
 * results reach onPermissionsGranted or onPermissionsDenied through DialogLauncher, and both
 * rebuild and repost the UI state.
 */
package app.map

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.icmp.StatsLayoutBinding
import app.map2.MapFilter
import app.map2.MarkerUtils
import app.parcel.PermissionCallbacks
import app.permissions.PermissionChecker
import app.ui.Analytics
import androidx.appcompat.app.AlertDialog
import base.BaseFragment
import base.ViewActionHandler
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import databinding.FragmentMapBinding
import databinding.LayoutGpsSwitchedOnBinding
import databinding.LayoutTopStatsBinding
import dialogs.DialogLauncher
import listeners.FragmentAttachListener
import java.util.Locale
import kotlin.math.roundToLong
import map.MapUpdate
import map.MapViewAction
import map.MapViewModel
import map.ShowLocationPermissionAction
import map.UiState
import map.UpdateFilterSelected
import map.UpdateHeaderStats
import map.UpdateMarkers
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import model.FilterButton
import model.SpeedTestResult
import org.koin.android.ext.android.get
import performance.AppEntry

/**
 * Renders the map screen and also serves as the permission callback target handed to
 * DialogLauncher.
 */
class MapFragment : BaseFragment<MapViewModel, MapUpdate, MapViewAction>(),
    ViewActionHandler, PermissionCallbacks {
    /**
     * Returns the lazily built mapViewModel, so the base class and this fragment work on one
     * shared instance.
     */
    override val viewModel: MapViewModel
        get() = mapViewModel

    /**
     * Built on first access under a lock; the cast throws ClassCastException at that moment if the
     * provider returns another type. It adds and clears markers and moves the camera.
     */
    val mapPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DependencyProvider(this, 0).invoke() as MarkerUtils }
    /**
     * Not a delegated property: this holds the Lazy object itself, so readers must go through its
     * value.
     */
    val permissionChecker = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DependencyProvider(this, 1).invoke() as PermissionChecker }


    /**
     * Loaded in onCreate. renderState replays it on a warning card that is already visible.
     */
    private lateinit var shakeAnimation: Animation
    /**
     * Uses the no-argument Handler constructor, which binds to the looper of the thread that
     * builds the fragment. It only delays the camera move after markers are drawn.
     */
    private val handler = Handler()
    /**
     * Assigned in onViewCreated. The UiState branch of renderState reads it, so a UiState rendered
     * before that point throws UninitializedPropertyAccessException.
     */
    private lateinit var filters: ArrayList<FilterButton>
    /**
     * Built on first access without locking, from the Koin graph (its results come from the
     * app-wide result DAO).
     */
    private val mapViewModel: MapViewModel by lazy(LazyThreadSafetyMode.NONE) {
        get<MapViewModel>()
    }
    /**
     * A new MapView is created for each view in onCreateView and dropped in onDestroyView. Every
     * lifecycle forward uses a safe call, so it does nothing while no view exists.
     */
    private var mapView: MapView? = null

    /**
     * Non-null only between onCreateView and onDestroyView. Each binding!! below assumes it runs
     * inside that window.
     */
    private var binding: FragmentMapBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_shake)
    }

    /**
     * Looks up every required view by ID and fails fast: a missing ID throws a
     * NullPointerException that names the resource, and a wrong widget type fails its cast. The
     * layout is inflated with no parent, so the root's XML layout params are not applied.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_map, null, false)
        val fabLocation = root.findViewById<View>(R.id.fabLocation) as FloatingActionButton?
            ?: throw missingView(root, R.id.fabLocation)
        val filterButtons = root.findViewById<View>(R.id.filter_buttons) as LinearLayout?
            ?: throw missingView(root, R.id.filter_buttons)
        val layoutGpsSwitchedOn = LayoutGpsSwitchedOnBinding.bind(
            root.findViewById<View>(R.id.layoutGpsSwitchedOn) ?: throw missingView(root, R.id.layoutGpsSwitchedOn)
        )
        val layoutNoPermission = StatsLayoutBinding.bind(
            root.findViewById<View>(R.id.layoutNoPermission) ?: throw missingView(root, R.id.layoutNoPermission)
        )
        val layoutStatsViewGroup = root.findViewById<View>(R.id.layoutTopStats)
            ?: throw missingView(root, R.id.layoutTopStats)
        // The label views are looked up only to prove they exist. Only the four value views are
        // kept in LayoutTopStatsBinding.
        layoutStatsViewGroup.findViewById<View>(R.id.tvTopStatsPercentCellLabel) as TextView?
            ?: throw missingView(layoutStatsViewGroup, R.id.tvTopStatsPercentCellLabel)
        val tvTopStatsPercentCellValue = layoutStatsViewGroup.findViewById<View>(R.id.tvTopStatsPercentCellValue) as TextView?
            ?: throw missingView(layoutStatsViewGroup, R.id.tvTopStatsPercentCellValue)
        layoutStatsViewGroup.findViewById<View>(R.id.tvTopStatsPercentWifiLabel) as TextView?
            ?: throw missingView(layoutStatsViewGroup, R.id.tvTopStatsPercentWifiLabel)
        val tvTopStatsPercentWifiValue = layoutStatsViewGroup.findViewById<View>(R.id.tvTopStatsPercentWifiValue) as TextView?
            ?: throw missingView(layoutStatsViewGroup, R.id.tvTopStatsPercentWifiValue)
        layoutStatsViewGroup.findViewById<View>(R.id.tvTopStatsPlacesLabel) as TextView?
            ?: throw missingView(layoutStatsViewGroup, R.id.tvTopStatsPlacesLabel)
        val tvTopStatsPlacesValue = layoutStatsViewGroup.findViewById<View>(R.id.tvTopStatsPlacesValue) as TextView?
            ?: throw missingView(layoutStatsViewGroup, R.id.tvTopStatsPlacesValue)
        layoutStatsViewGroup.findViewById<View>(R.id.tvTopStatsTestsLabel) as TextView?
            ?: throw missingView(layoutStatsViewGroup, R.id.tvTopStatsTestsLabel)
        val tvTopStatsTestsValue = layoutStatsViewGroup.findViewById<View>(R.id.tvTopStatsTestsValue) as TextView?
            ?: throw missingView(layoutStatsViewGroup, R.id.tvTopStatsTestsValue)
        // This cast only asserts that the stats group is a ConstraintLayout. A different type
        // throws ClassCastException, and the result is not stored.
        layoutStatsViewGroup as ConstraintLayout
        val layoutStatsBinding = LayoutTopStatsBinding(tvTopStatsPercentCellValue, tvTopStatsPercentWifiValue, tvTopStatsPlacesValue, tvTopStatsTestsValue)
        val mapContainerLayout = root.findViewById<View>(R.id.mapContainerLayout) as LinearLayoutCompat?
            ?: throw missingView(root, R.id.mapContainerLayout)
        val statsDivider = root.findViewById<View>(R.id.statsDivider)
            ?: throw missingView(root, R.id.statsDivider)
        val tvAllResults = root.findViewById<View>(R.id.tvAllResults) as TextView?
            ?: throw missingView(root, R.id.tvAllResults)
        val tvBestResult = root.findViewById<View>(R.id.tvBestResult) as TextView?
            ?: throw missingView(root, R.id.tvBestResult)
        val tvMapHeader = root.findViewById<View>(R.id.tvMapHeader) as TextView?
            ?: throw missingView(root, R.id.tvMapHeader)
        val tvWorstResult = root.findViewById<View>(R.id.tvWorstResult) as TextView?
            ?: throw missingView(root, R.id.tvWorstResult)
        // The root must be a RelativeLayout. onPermissionsDenied casts it again to anchor its
        // Snackbar.
        binding = FragmentMapBinding(root as RelativeLayout, fabLocation, layoutGpsSwitchedOn, layoutNoPermission, layoutStatsBinding, mapContainerLayout, tvAllResults, tvBestResult, tvWorstResult)


        // The MapView is built in code rather than taken from the layout. It stays detached until
        // onResume adds it to mapContainerLayout.
        mapView = MapView(requireContext())
        mapView?.onCreate(savedInstanceState)

        return root
    }

    /**
     * Reads the ID's full resource name for the message, so the ID must exist in the app's
     * resources.
     */
    private fun missingView(view: View, id: Int): NullPointerException =
        NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

    /**
     * Registers a map-ready listener for the current MapView. It then sets up the filters and
     * buttons, starts the updates, and notifies the host.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The async map callback is requested for every newly created MapView, so a recreated
        // view hands its own map to the presenter.
        mapView?.getMapAsync(MapReadyListener(this, 0))

        val binding = binding!!
        // List order defines the position handed to each FilterClickListener: 0 is ALL, 1 is BEST,
        // 2 is WORST.
        filters = arrayListOf(FilterButton(binding.tvAllResults, MapFilter.ALL), FilterButton(binding.tvBestResult, MapFilter.BEST), FilterButton(binding.tvWorstResult, MapFilter.WORST))
        filters.forEachIndexed { position, filterButton ->
            filterButton.view.isClickable = true
            filterButton.view.setOnClickListener(FilterClickListener(this, filters, position))
        }


        (binding.layoutNoPermission.third as TextView).text = resources.getText(R.string.message_no_permission)
        (binding.layoutNoPermission.second as Button).setOnClickListener(ActionClickListener(this, 1))

        binding.layoutGpsSwitchedOn.messageGpsSwitchedOn.text = resources.getText(R.string.map_no_gps_message)
        // The location button uses ActionClickListener index 0, and the no-permission card's
        // button uses index 1.
        binding.fabLocation.setOnClickListener(ActionClickListener(this, 0))

        // Starts the view model's update feed only after filters and binding are ready, because
        // renderState reads both.
        viewModel.startUpdates(requireContext())
        (context as FragmentAttachListener?)?.onFragmentAttached(this)
    }

    /**
     * Stops the updates first, so no render arrives after binding is set to null. It then clears
     * the markers and the map, destroys the MapView, and drops the view references.
     */
    override fun onDestroyView() {
        viewModel.stopUpdates()
        mapPresenter.clearMarkers()
        mapPresenter.map?.clear()
        mapView?.onDestroy()
        mapView = null
        binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * The MapView is removed from its container here and added back in onResume. Without the
     * removal, the next addView would throw, because the view would still have a parent.
     */
    override fun onPause() {
        mapView?.onPause()
        binding!!.mapContainerLayout.removeView(mapView)
        super.onPause()
    }

    /**
     * Hands the raw result to DialogLauncher, which calls back into onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        DialogLauncher.dispatchPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Reattaches and resumes the MapView. It then recomputes the UI state, reposts it so
     * renderState runs again, and requests a location refresh with false.
     */
    override fun onResume() {
        super.onResume()
        binding!!.mapContainerLayout.addView(mapView)
        mapView?.onResume()

        val viewModel = viewModel
        viewModel.updateUiState()
        viewModel.postUpdate(UiState(viewModel.uiState))
        viewModel.refreshLocation(false)
    }

    /**
     * Lets the MapView store its state in the bundle that onCreateView later hands to
     * MapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    fun onRationaleAccepted() {
    }

    fun onRationaleDismissed() {
    }

    /**
     * Handles only the location request code; any other code is ignored. The view model is marked
     * uninitialized before the UI state is rebuilt.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        perms.toString()
        when (requestCode) {
            RATIONALE_REQUEST_MAP_FRAGMENT_LOCATION -> {
                val viewModel = viewModel
                viewModel.initialized = false
                viewModel.updateUiState()
                for (s in perms) {
                    // Strips the platform prefix and lowercases with Locale.US, so the event name
                    // does not depend on the device language. For example,
                    // "android.permission.ACCESS_FINE_LOCATION" becomes "access_fine_location".
                    val permissionName = s.replace("android.permission.", "").lowercase(Locale.US)
                    Analytics.INSTANCE.trackEvent("map_and_stats_fragment", permissionName, "deny_permission")
                }
                viewModel.postUpdate(UiState(viewModel.uiState))
                // With no location to show, the map falls back to its default position. A Snackbar
                // then asks the user to grant the permission.
                mapPresenter.moveToDefaultPosition()
                val root = binding!!.root as RelativeLayout
                Snackbar.make(root, root.resources.getText(R.string.please_grant_location_permission), Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Same request-code check as the denial path. It also tracks one event per permission, then
     * refreshes the location and reloads both the overall stats and the stats for the current
     * filter.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: ArrayList<String>) {
        perms.toString()
        when (requestCode) {
            RATIONALE_REQUEST_MAP_FRAGMENT_LOCATION -> {
                val viewModel = viewModel
                viewModel.updateUiState()
                for (s in perms) {
                    val permissionName = s.replace("android.permission.", "").lowercase(Locale.US)
                    Analytics.INSTANCE.trackEvent("map_and_stats_fragment", permissionName, "allow_permission")
                }
                viewModel.postUpdate(UiState(viewModel.uiState))
                viewModel.refreshLocation(false)
                viewModel.loadStats()
                viewModel.loadStatsForFilter()
            }
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_map

    /**
     * Handles three kinds of update: UI state (warning cards, map center, selected filter),
     * markers, and header statistics.
     */
    override fun renderState(viewState: MapUpdate) {
        when (viewState) {
            is UiState -> {
                val state = viewState.state
                state.toString()
                // The missing-permission card takes priority over the location-off card, and at
                // most one of them is visible. If the card is already showing, it shakes instead,
                // so a repeated warning is still noticed.
                if (!state.locationPermissionsGranted) {
                    val binding = binding!!
                    binding.layoutGpsSwitchedOn.root.visibility = View.GONE
                    val noPermissionCard = binding.layoutNoPermission.first as CardView
                    if (noPermissionCard.visibility == View.VISIBLE) {
                        noPermissionCard.startAnimation(shakeAnimation)
                    } else {
                        noPermissionCard.visibility = View.VISIBLE
                    }
                } else if (!state.locationEnabled) {
                    (binding!!.layoutNoPermission.first as CardView).visibility = View.GONE
                    val gpsCard = binding!!.layoutGpsSwitchedOn.root
                    if (gpsCard.visibility == View.VISIBLE) {
                        gpsCard.startAnimation(shakeAnimation)
                    } else {
                        gpsCard.visibility = View.VISIBLE
                    }
                } else {
                    (binding!!.layoutNoPermission.first as CardView).visibility = View.GONE
                    binding!!.layoutGpsSwitchedOn.root.visibility = View.GONE
                }
                val location = state.location
                if (location != null) {
                    mapPresenter.centerMap(LatLng(location.latitude, location.longitude))
                }
                // Styles the button whose filter equals the selected one. first throws
                // NoSuchElementException if the filter matches none of the three buttons.
                filters.first { it.filter == state.selectedFilter }.run {
                    this.view.setBackgroundResource(R.drawable.button_white_toggle_selected)
                    this.view.setTextColor(resources.getColor(R.color.filter_selected_text_color))
                }

            }

            is UpdateMarkers -> {
                val speedTestResults = viewState.speedTestResults
                // Counts down from the result count, so each result gets a decreasing delay. With
                // 3 results, addMarker receives 2, 1 and 0 in that order.
                var delay = speedTestResults.size.toFloat()
                var first: SpeedTestResult? = null
                mapPresenter.clearMarkers()
                mapPresenter.map?.clear()
                speedTestResults.forEach {
                    if (first == null) first = it
                    delay--
                    val tempResult = it
                    // The performance config is fetched and reloaded once per result, inside the
                    // loop.
                    val performanceConfig = Application.getPerformanceConfig()
                    performanceConfig.loadConfig()
                    // A marker is added only for results that the loaded requirements rate. The
                    // delay still counts down for skipped results, so gaps in the sequence are
                    // possible.
                    if (AppEntry.getRating(performanceConfig.requirements, it) != null) mapPresenter.addMarker(tempResult, delay)
                }
                // The camera moves to the first result in the list, 300 ms later on handler,
                // whether or not that result got a marker.
                first?.let {
                    val action = Runnable { mapPresenter.animateCameraTo(it, 0) }
                    handler.postDelayed(action, 300)
                }
            }
            is UpdateHeaderStats -> {
                with(viewState.headerStates) {
                    binding!!.layoutTopStats.tvTopStatsTestsValue.text =
                        String.format(Locale.US,"%d", this.testsCount)
                    binding!!.layoutTopStats.tvTopStatsPlacesValue.text =
                        String.format(Locale.US,"%d", this.locationsCount)
                    val percentCellData = this.percentCellData
                    // The Wi-Fi share is the complement of the cell share, but only when tests
                    // exist; otherwise it is 0. For example, a cell share of 0.125 shows "13%"
                    // cell and "88%" Wi-Fi, because roundToLong rounds 12.5 and 87.5 up.
                    val percentWifiData = if (this.testsCount > 0L) 1 - percentCellData else 0f
                    binding!!.layoutTopStats.tvTopStatsPercentCellValue.text = "${(percentCellData * 100f).roundToLong()}%"
                    binding!!.layoutTopStats.tvTopStatsPercentWifiValue.text =
                        "${(percentWifiData*100f).roundToLong()}%"
                }
            }
        }


    }

    /**
     * ShowLocationPermissionAction starts the location permission flow, and UpdateFilterSelected
     * styles one filter button.
     */
    override fun handleViewAction(viewAction: MapViewAction) {
        when (viewAction) {
            ShowLocationPermissionAction -> {
                // Coarse and fine location are always requested together, under the same request
                // code.
                val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                val rationale = requireContext().getString(R.string.missing_location_permissions_rationale_label)
                // When the system says a rationale should be shown, it comes first: OK asks for the
                // permissions, Cancel counts as a denial of all of them.
                if (perms.any { shouldShowRequestPermissionRationale(it) }) {
                    AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom)
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            onRationaleAccepted()
                            requestPermissions(perms, RATIONALE_REQUEST_MAP_FRAGMENT_LOCATION)
                        }
                        .setNegativeButton(android.R.string.cancel) { _, _ ->
                            onRationaleDismissed()
                            onPermissionsDenied(RATIONALE_REQUEST_MAP_FRAGMENT_LOCATION, perms.toList())
                        }
                        .show()
                } else {
                    // No rationale is needed, so the system permission dialog is shown directly.
                    requestPermissions(perms, RATIONALE_REQUEST_MAP_FRAGMENT_LOCATION)
                }
            }

            is UpdateFilterSelected -> {
                // Applies the selected style to the given button only. Any previously selected
                // button is left as it is here.
                viewAction.filter.view.setBackgroundResource(R.drawable.button_white_toggle_selected)
                viewAction.filter.view.setTextColor(resources.getColor(R.color.filter_selected_text_color))
            }
        }
    }

    companion object {
        /**
         * Must match the code checked in onPermissionsGranted and onPermissionsDenied, or the
         * results are ignored.
         */
        private const val RATIONALE_REQUEST_MAP_FRAGMENT_LOCATION = 2402
    }
}
