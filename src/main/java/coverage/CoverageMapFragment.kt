/*
 * Shows coverage tiles over a Google map in a MapView that the fragment creates and forwards
 * lifecycle calls to, and drives the location-permission cards, city search and network filter
 * dialog around it. onCreateView builds the view binding by hand, onViewCreated wires listeners
 * onto it, and the map view is attached to the root in onResume and detached in onPause. The view
 * model feeds back states for renderState and one-off actions for handleViewAction, which request
 * permissions, show dialogs, open settings or show a snackbar. Permission results come back with
 * request code 10 for foreground location and 20 for background location. Camera moves send the
 * visible region to the view model, and applyFilter swaps in a fresh tile overlay so tiles reload
 * with the new filter.
 */
package coverage

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewbinding.ViewBindings

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout

import databinding.MessageCardBinding

import app.animation.AnimatorCallbacks
import base.BaseFragment
import base.ViewActionHandler
import cardbindings.FourViewBinding
import containers.ComponentContainer
import databinding.FragmentCoverageBinding
import dialogs.DialogLauncher
import listeners.FragmentAttachListener
import legendbindings.SingleViewBinding
import filters.FilterSettings
import config.FirebaseConfig
import mapfilter.ItemClickListener
import mapfilter.NetworkQueryParams
import app.map.MapReadyListener
import app.permissions.AllLocationPermissionsGranted
import app.permissions.BackgroundLocationPermissionNotGranted
import app.permissions.CitySelectedState
import app.permissions.LocationPermissionState as CoverageMapAction
import app.permissions.CoverageMapViewModel
import mapstate.LocationPermissionNotGranted
import mapstate.NetworkTypeNotSelected
import app.permissions.PermissionState
import app.permissions.PermissionStatus
import app.permissions.ShowNetworkFilter
import app.permissions.UiState
import app.permissions.UpdateCitiesList
import app.permissions.UpdateFilterSelected
import app.permissions.PermissionChecker
import app.parcel.PermissionCallbacks
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper
import runnables.PostedRunnable
import sheetbindings.ThreeViewBinding
import tiles.CoverageTileProvider
import tracking.AnalyticsTracker
import app.ui.Analytics
import app.ui.AppUtils

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import java.util.ArrayList

/**
 * Map screen that shows coverage tiles over a GoogleMap and drives the location-permission cards,
 * city search and network filter dialog. View state arrives through renderState() and one-off actions
 * through handleViewAction().
 */
class CoverageMapFragment :
        BaseFragment<CoverageMapViewModel, PermissionStatus, PermissionState>(),
        GoogleMap.OnCameraIdleListener,
        PermissionCallbacks,
        ViewActionHandler {

    /**
     * Resolved lazily through Koin's viewModel delegate, so the same instance serves every
     * callback of this fragment.
     */
    override val viewModel: CoverageMapViewModel by viewModel()

    /**
     * Names the same layout that onCreateView inflates directly.
     */
    override val layoutId: Int = R.layout.fragment_coverage

    /**
     * lateinit: until it is set, refreshTileOverlay, clearMap, moveCamera and applyFilter skip
     * their map work through ::map.isInitialized checks.
     */
    lateinit var map: GoogleMap

    /**
     * Zoom level that moveCamera uses for every camera move.
     */
    var defaultZoom = 12f
    /**
     * Refreshed from the camera on each idle event and sent to the view model inside
     * NetworkQueryParams.
     */
    var currentZoom = 0f

    /**
     * The coverage overlay now on the map; refreshTileOverlay and applyFilter remove it before
     * adding a new one, so overlays don't pile up.
     */
    var tileOverlay: TileOverlay? = null
    /**
     * Set in onCreateView and nulled in onDestroyView; every access uses !!, so the methods that
     * touch it must run only while the view exists.
     */
    var binding: FragmentCoverageBinding? = null

    /**
     * Views of the most recently built filter dialog, replaced each time a ShowNetworkFilter
     * action is handled.
     */
    var filterBinding: ComponentContainer? = null
    /**
     * Built in onViewCreated and shared by every operator radio button the filter dialog adds.
     */
    lateinit var radioButtonLayoutParams: LinearLayout.LayoutParams
    /**
     * Created in onViewCreated when null and nulled in onDestroyView, so each fragment view gets
     * its own map view.
     */
    var mapView: MapView? = null
    /**
     * Filled from UpdateCitiesList states, and its bounds follow the camera target on each idle
     * event.
     */
    lateinit var searchViewAdapter: SearchViewAdapter
    /**
     * Backing list handed to the adapter, which clears and refills it through clear and addAll.
     */
    val searchResults = ArrayList<Any>()
    /**
     * inject() returns a Lazy here, hence the .value at the point of use.
     */
    val permissionChecker = inject<PermissionChecker>()
    // The map's zoom settings, read when the map is ready.
    val mapConfigProvider = inject<FirebaseConfig>()
    /**
     * Its current config's advanced flag decides whether the filter dialog shows the 5G checkbox.
     */
    val analyticsTracker: AnalyticsTracker by inject()

    /**
     * One provider instance backs every overlay; applyFilter sets its filterSettings before adding
     * a new overlay, so fresh tiles use the latest filter.
     */
    val coverageTileProvider: CoverageTileProvider by inject()

    /**
     * Built on the first showBackgroundPermissionDialog action and reused after that;
     * dismissBackgroundDialog checks isInitialized before touching it.
     */
    lateinit var backgroundLocationPermissionDialog: BottomSheetDialog
    /**
     * Set just before the background-location request and read when it is denied: when true, the
     * denial sends the user to the app's settings page instead of only refreshing the state.
     */
    var permanentlyDenied = false

    /**
     * Replaced by a new dialog each time the network filter is shown.
     */
    lateinit var filtersDialog: AlertDialog

    /**
     * Runs after onCreateView has set binding, which every line below depends on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The plain cast throws ClassCastException if a non-null host context is not a
        // FragmentAttachListener; only a null context is skipped by the ?. call below.
        val host = context as FragmentAttachListener?
        host?.onFragmentAttached(this)

        // Full width and content height, so each operator option takes one row of the radio group.
        radioButtonLayoutParams =
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )

        // Adds a 20 dp bottom margin, converted to pixels for this device, between operator
        // options.
        radioButtonLayoutParams.bottomMargin = AppUtils.dpToPx(requireContext(), 20)

        // A MapView is created for each new fragment view, since the previous one is destroyed
        // and cleared in onDestroyView.
        if (mapView == null) {
            // Create a new map view for this fragment view.
            mapView = MapView(requireContext())
            // MapView needs its host to forward lifecycle calls, starting with onCreate and the
            // saved state; the overrides below forward the rest.
            mapView?.onCreate(savedInstanceState)
            // The map arrives asynchronously, so map stays uninitialized until the ready callback
            // has run.
            mapView?.getMapAsync(MapReadyListener(this, 1))
        }

        (binding!!.operatorFilterCardView.third as CardView).post(PostedRunnable(this, 10))

        // The adapter and the fragment share the same searchResults list.
        searchViewAdapter = SearchViewAdapter(requireContext(), searchResults)
        binding!!.locationSearchView.adapter = searchViewAdapter

        binding!!.locationSearchView.onDoneAction = EditorActionHandler()
        // When the search view reports back, showSearchView brings back the search button and
        // filter card and flips the search card away.
        binding!!.locationSearchView.callback = { showSearchView() }
        binding!!.locationSearchView.onItemSelected = ItemClickListener(this, 1)

        // Each click listener gets this fragment and its own distinct code.
        binding!!.locateMeButton.setOnClickListener(ViewClickListener(this, 6))
        binding!!.locationSearchButton.setOnClickListener(ViewClickListener(this, 7))
        (binding!!.operatorFilterCardView.first as Button).setOnClickListener(ViewClickListener(this, 8))
        (binding!!.backgroundLocationPermissionView.second as Button).setOnClickListener(ViewClickListener(this, 9))

        (binding!!.backgroundLocationPermissionView.third as TextView).setOnClickListener(ViewClickListener(this, 0))

        // no permission layout setup.
        (binding!!.layoutNoPermissionCoverage.third as TextView).text =
                resources.getString(R.string.message_no_permission_coverage_map)

        // location disabled layout setup.
        (binding!!.layoutLocationDisabled.message as TextView).text =
                resources.getString(R.string.message_location_disabled_coverage_map)

        (binding!!.layoutNoPermissionCoverage.second as Button).setOnClickListener(ViewClickListener(this, 3))

        // hide background location card and map image
        (binding!!.backgroundLocationPermissionView.first as CardView).visibility = View.GONE
        // The map image stays hidden until a BackgroundLocationPermissionNotGranted state shows
        // it.
        binding!!.locationPermissionMapImage.visibility = View.GONE
        // Being clickable with no listener, the image consumes taps so they don't reach the map
        // drawn beneath it.
        binding!!.locationPermissionMapImage.isClickable = true
        binding!!.locationPermissionMapImage.setOnClickListener(null)

        // The view model follows the location and its settings while the view exists, as the map
        // tab's does.
        viewModel.startUpdates(requireContext())
    }

    /**
     * Lets the map view store its own state into the fragment's bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * Passes the low-memory signal on to the map view.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * Forwards onStart to the map view.
     */
    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    /**
     * Attaches the map, refreshes the permission state that may have changed while away, for
     * example in the settings screen, and asks for a location when one can be had.
     */
    override fun onResume() {
        super.onResume()
        // Index 0 makes the map view the first child, so every other child of the root draws on
        // top of it; onPause removes it again so this addView never finds it with a parent.
        binding!!.root.addView(mapView, 0)
        // Read before the state is posted; the location is requested only if this reports true.
        val locationAvailable = viewModel.locationChecker.isLocationAvailable()
        // Recomputed each resume, so a permission granted or revoked in system settings is
        // reflected in the cards.
        viewModel.uiState.locationPermissionState = viewModel.currentLocationPermissionState()
        viewModel.postUpdate(UiState(viewModel.uiState))
        if (locationAvailable) {
            viewModel.requestLocation()
        }
        // Tells the view model the screen is active again.
        viewModel.onPause = false
        mapView?.onResume()
    }

    /**
     * Builds FragmentCoverageBinding by hand: each required view is found with
     * ViewBindings.findChildViewById, and a missing one throws a NullPointerException naming the
     * resource.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_coverage, container, false)

        // The message carries the full resource name, in the form "package:id/locateMeButton" for
        // the locate button.
        fun missingView(parent: View, id: Int) =
                NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))

        // Child views below are searched inside this card, not in the whole root.
        val backgroundLocationView =
                ViewBindings.findChildViewById<View>(root, R.id.backgroundLocationPermissionView)
                        ?: throw missingView(root, R.id.backgroundLocationPermissionView)
        val learnHowButton =
                ViewBindings.findChildViewById<View>(backgroundLocationView, R.id.learnHowButton) as Button?
                        ?: throw missingView(backgroundLocationView, R.id.learnHowButton)
        val minimiseButton =
                ViewBindings.findChildViewById<View>(backgroundLocationView, R.id.minimiseButton) as TextView?
                        ?: throw missingView(backgroundLocationView, R.id.minimiseButton)
        // The result is dropped; the lookup only checks that the view is present.
        ViewBindings.findChildViewById<View>(backgroundLocationView, R.id.shortMessageBackgroundLocation) as TextView?
                ?: throw missingView(backgroundLocationView, R.id.shortMessageBackgroundLocation)
        // Elsewhere first is read as the card, second as the learn-how button and third as the
        // minimise text.
        val backgroundLocationBinding =
                ThreeViewBinding(backgroundLocationView as CardView, learnHowButton, minimiseButton, 22)

        // Legend container; its children are only checked for presence.
        val legendView =
                ViewBindings.findChildViewById<View>(root, R.id.coverageMapLegend)
                        ?: throw missingView(root, R.id.coverageMapLegend)
        ViewBindings.findChildViewById<View>(legendView, R.id.legend)
                ?: throw missingView(legendView, R.id.legend)
        ViewBindings.findChildViewById<View>(legendView, R.id.textViewBad) as TextView?
                ?: throw missingView(legendView, R.id.textViewBad)
        val legendBinding = SingleViewBinding(legendView as RelativeLayout, 23)

        val locationDisabledView =
                ViewBindings.findChildViewById<View>(root, R.id.layoutLocationDisabled)
                        ?: throw missingView(root, R.id.layoutLocationDisabled)
        // The message card's root and message view are read later to show, hide and fill it.
        val locationDisabledBinding = MessageCardBinding.bind(locationDisabledView)

        val noPermissionView =
                ViewBindings.findChildViewById<View>(root, R.id.layoutNoPermissionCoverage)
                        ?: throw missingView(root, R.id.layoutNoPermissionCoverage)
        // Its first and fourth views are read as CardViews, the second as a Button and the third
        // as a TextView.
        val noPermissionBinding = FourViewBinding.bind(noPermissionView)

        val locateMeButton =
                ViewBindings.findChildViewById<View>(root, R.id.locateMeButton) as FloatingActionButton?
                        ?: throw missingView(root, R.id.locateMeButton)
        val locationPermissionMapImage =
                ViewBindings.findChildViewById<View>(root, R.id.locationPermissionMapImage) as ImageView?
                        ?: throw missingView(root, R.id.locationPermissionMapImage)
        val locationSearchButton =
                ViewBindings.findChildViewById<View>(root, R.id.locationSearchButton) as FloatingActionButton?
                        ?: throw missingView(root, R.id.locationSearchButton)
        val locationSearchView =
                ViewBindings.findChildViewById<View>(root, R.id.locationSearchView) as SearchCardView?
                        ?: throw missingView(root, R.id.locationSearchView)

        // Operator filter card; its child lookups are scoped to this card.
        val operatorFilterView =
                ViewBindings.findChildViewById<View>(root, R.id.operatorFilterCardView)
                        ?: throw missingView(root, R.id.operatorFilterCardView)
        val changeFilterButton =
                ViewBindings.findChildViewById<View>(operatorFilterView, R.id.changeFilterButton) as Button?
                        ?: throw missingView(operatorFilterView, R.id.changeFilterButton)
        val networkTypeTextView =
                ViewBindings.findChildViewById<View>(operatorFilterView, R.id.networkTypeTextView) as TextView?
                        ?: throw missingView(operatorFilterView, R.id.networkTypeTextView)
        val operatorFilterCard = operatorFilterView as CardView
        val operatorTextView =
                ViewBindings.findChildViewById<View>(operatorFilterView, R.id.operatorTextView) as TextView?
                        ?: throw missingView(operatorFilterView, R.id.operatorTextView)
        ViewBindings.findChildViewById<View>(operatorFilterView, R.id.showNetworkRankButton) as Button?
                ?: throw missingView(operatorFilterView, R.id.showNetworkRankButton)
        // Read elsewhere as first the change-filter button, second the network type text, third
        // the card itself and fourth the operator name text.
        val operatorFilterBinding =
                FourViewBinding(9, changeFilterButton, networkTypeTextView, operatorFilterCard, operatorTextView)

        // Checked only for presence; the barrier is not kept in the binding.
        ViewBindings.findChildViewById<View>(root, R.id.topBarBarrier) as Barrier?
                ?: throw missingView(root, R.id.topBarBarrier)

        // The layout's root must be a ConstraintLayout, or this cast throws.
        val layout = root as ConstraintLayout
        // Assembled here so that onViewCreated can use binding right after this returns.
        binding =
                FragmentCoverageBinding(
                        layout,
                        backgroundLocationBinding,
                        legendBinding,
                        locationDisabledBinding,
                        noPermissionBinding,
                        locateMeButton,
                        locationPermissionMapImage,
                        locationSearchButton,
                        locationSearchView,
                        operatorFilterBinding
                )

        // The returned root is the view onViewCreated receives.
        return layout
    }

    /**
     * Pauses the map, then detaches it, pairing with the addView in onResume.
     */
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        // Removing it means the next onResume can add it again, since addView throws for a child
        // that already has a parent.
        binding!!.root.removeView(mapView)
    }

    /**
     * Forwards onStop to the map view.
     */
    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    /**
     * Undoes onViewCreated: stops the view model updates started there and destroys and drops the
     * map view so the next view creates a new one; super runs last.
     */
    override fun onDestroyView() {
        viewModel.stopUpdates()
        mapView?.onDestroy()
        mapView = null
        binding = null
        super.onDestroyView()
    }

    /**
     * Moves the view down by the given amount over 230 ms with an overshoot; setListener(null)
     * clears any listener left on this view's reused animator, such as the one animateOutCard
     * sets.
     */
    fun slideView(currentView: View, previousViewHeight: Float) {
        val decelerate = OvershootInterpolator()
        currentView
                .animate()
                .translationYBy(previousViewHeight)
                .setInterpolator(decelerate)
                .setListener(null)
                .setDuration(230)
    }

    /**
     * Slides the map image and background-location card by the image's height, then hides both.
     */
    fun hideLocationPermissionView() {
        // early return if the layout has already been hidden.
        if ((binding!!.backgroundLocationPermissionView.first as CardView).visibility == View.GONE) return
        // Both views move by the image's height, not the card's; for a 300 px image both shift 300
        // px down.
        slideView(binding!!.locationPermissionMapImage, binding!!.locationPermissionMapImage.height.toFloat())
        slideView(
                binding!!.backgroundLocationPermissionView.first as CardView,
                binding!!.locationPermissionMapImage.height.toFloat()
        )
        // The visibility change is made right after the animations are started.
        binding!!.locationPermissionMapImage.visibility = View.GONE
        (binding!!.backgroundLocationPermissionView.first as CardView).visibility = View.GONE
    }

    /**
     * Runs the given function after the no-permission card slides up out of view, or at once when
     * the card is already gone.
     */
    fun animateOutCard(function: Function0<*>) {
        val currentCardView = binding!!.layoutNoPermissionCoverage.first as CardView
        // Already hidden: for example, an AllLocationPermissionsGranted state after the card was
        // dismissed runs the function immediately.
        if (currentCardView.visibility == View.GONE) {
            function()
            return
        }

        // do not animate if the animation is currently running.
        if (currentCardView.getTag(R.id.IS_ANIMATING_TAG) as? Boolean ?: false) return

        // Marks the card as animating, so repeated states during the 230 ms slide return early
        // instead of stacking animations.
        currentCardView.setTag(R.id.IS_ANIMATING_TAG, true)

        // Negative height moves the card up; a card 240 px tall is shifted by -240.
        val currentViewHeight = -currentCardView.height.toFloat()
        // The card and the function go to the animator listener together.
        val listener = AnimatorCallbacks(4, currentCardView, function)
        val decelerate = OvershootInterpolator()
        currentCardView
                .animate()
                .translationYBy(currentViewHeight)
                .setInterpolator(decelerate)
                .setListener(listener)
                .setDuration(230)
    }

    /**
     * Hides the keyboard, grows and fades in the search button over 400 ms, flips the search card
     * away over 200 ms, and fades in the filter card after a 100 ms delay.
     */
    fun showSearchView() {
        AppUtils.hideKeyboard(view)
        binding!!.locationSearchButton.visibility = View.VISIBLE
        binding!!
                .locationSearchButton
                .animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(400)
                .setListener(AnimationEndListener(this, 3))
        // Disabled before the flip, so the card takes no input while it turns away.
        binding!!.locationSearchView.isEnabled = false
        binding!!.locationSearchButton.visibility = View.VISIBLE
        binding!!
                .locationSearchView
                .animate()
                .rotationX(-90f)
                .setDuration(200)
                .setListener(AnimationEndListener(this, 4))
        (binding!!.operatorFilterCardView.third as CardView)
                .animate()
                .scaleY(1f)
                .alpha(1f)
                .setDuration(100)
                .setStartDelay(100)
                .setListener(AnimationEndListener(this, 5))
    }

    /**
     * Shows the location-disabled card, or shakes it if it is already visible so a repeated state
     * still gets a visible response.
     */
    fun showLocationDisabledLayout() {
        if ((binding!!.layoutLocationDisabled.root as CardView).visibility == View.VISIBLE) {
            (binding!!.layoutLocationDisabled.root as CardView)
                    .startAnimation(
                            AnimationUtils.loadAnimation(context, R.anim.anim_shake)
                    )
            return
        }
        (binding!!.layoutLocationDisabled.root as CardView).visibility = View.VISIBLE
    }

    /**
     * Replaces the overlay with a new one on the same provider, so the map requests all visible
     * tiles again; fadeIn(false) draws them without a fade.
     */
    override fun refreshTileOverlay() {
        if (::map.isInitialized) {
            tileOverlay?.remove()
            tileOverlay =
                    map.addTileOverlay(
                            TileOverlayOptions()
                                    .fadeIn(false)
                                    .tileProvider(coverageTileProvider)
                    )
        }

        // A location is requested only once the view model reports it is ready. The flag is spent
        // here, so the state that the location brings redraws the tiles without asking again.
        if (viewModel.isReady) {
            viewModel.isReady = false
            viewModel.requestLocation()
        }
    }

    /**
     * map.clear() removes everything from the map, the tile overlay included; nothing happens
     * before the map is ready.
     */
    override fun clearMap() {
        if (::map.isInitialized) {
            map.clear()
        }
    }

    /**
     * Each state type maps to one branch; a UiState can update the permission cards, the camera
     * and the filter in one pass.
     */
    override fun renderState(state: PermissionStatus) {
        state.toString()
        when (state) {
            is CitySelectedState -> {
                // Centers on the chosen city first, then collapses the search card back to its
                // button.
                moveCamera(state.city.location)
                showSearchView()
            }
            is UpdateCitiesList -> {
                // Re-enables the search button and replaces the adapter's whole list with the new
                // cities.
                binding!!.locationSearchButton.isEnabled = true
                searchViewAdapter.clear()
                searchViewAdapter.addAll(state.cityList)
            }
            NetworkTypeNotSelected ->
                    Toast.makeText(requireContext(), getString(R.string.coverage_map_unselected_network_type_error), Toast.LENGTH_SHORT)
                            .show()
            is UiState -> {
                // Permission cards are settled first, then the camera and the filter, each only
                // when its value is present.
                val uiState = state.state
                uiState.toString()
                when (val permissionState = uiState.locationPermissionState) {
                    // Without location permission: the no-permission card is shown, or shaken if
                    // already up; the location-disabled and background cards are hidden either
                    // way.
                    LocationPermissionNotGranted -> {
                        val noPermissionLayoutContainer =
                                binding!!.layoutNoPermissionCoverage.fourth as CardView
                        if (noPermissionLayoutContainer.visibility == View.VISIBLE) {
                            noPermissionLayoutContainer.startAnimation(
                                    AnimationUtils.loadAnimation(
                                            context,
                                            R.anim.anim_shake
                                    )
                            )
                        } else {
                            noPermissionLayoutContainer.visibility = View.VISIBLE
                            (binding!!.layoutLocationDisabled.root as CardView).visibility = View.GONE
                        }
                        (binding!!.layoutLocationDisabled.root as CardView).visibility = View.GONE
                        hideLocationPermissionView()
                    }
                    is AllLocationPermissionsGranted -> {
                        // All granted: the no-permission card slides away before its follow-up
                        // runs, and the background card is hidden.
                        animateOutCard(PermissionLayoutAction(permissionState, this, 0))
                        hideLocationPermissionView()
                    }
                    is BackgroundLocationPermissionNotGranted -> {
                        // Only background location missing: the no-permission card slides away,
                        // and the map image and background card are shown.
                        animateOutCard(PermissionLayoutAction(permissionState, this, 1))
                        binding!!.locationPermissionMapImage.visibility = View.VISIBLE
                        (binding!!.backgroundLocationPermissionView.first as CardView).visibility = View.VISIBLE
                    }
                }

                // A null location leaves the camera where it is.
                uiState.location?.let { moveCamera(it) }
                uiState.filterSettings?.let { applyFilter(it) }
            }
            is UpdateFilterSelected -> {
                applyFilter(state.filterSettings)
            }
        }
    }

    /**
     * Each action gets one branch; any action not matched throws NoWhenBranchMatchedException.
     */
    override fun handleViewAction(action: PermissionState) {
        action.toString()
        when (action) {
            // When the checker already reports both coarse and fine location, the view model is
            // told at once; otherwise an EasyPermissions request with code 10 is built, with a
            // rationale, OK and Cancel buttons and a custom dialog theme.
            CoverageMapAction.requestLocationPermission -> {
                val locationPermissions = arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                )
                // Both permissions are passed to the checker together.
                if (!permissionChecker.value.hasPermissions(*locationPermissions)) {
                    val helper = PermissionHelper.newInstance(this)
                    val rationaleLabel =
                            helper.context.getString(R.string.missing_location_permissions_rationale_label)
                    val rationale = rationaleLabel ?: helper.context.getString(R.string.rationale_ask)
                    val positiveLabel = helper.context.getString(android.R.string.ok)
                    val negativeLabel = helper.context.getString(android.R.string.cancel)
                    // Code 10 is the value onPermissionsGranted and onPermissionsDenied match for
                    // this request.
                    val request =
                            PermissionRequest.Builder(this, 10, *locationPermissions.copyOf())
                                    .setRationale(rationale)
                                    .setPositiveButtonText(positiveLabel)
                                    .setNegativeButtonText(negativeLabel)
                                    .setTheme(R.style.AlertDialogCustom)
                                    .build()
                    EasyPermissions.requestPermissions(request)
                    // Returns so the view model hears nothing until the permission result arrives.
                    return
                }
                viewModel.onLocationPermissionsGranted()
            }
            // The bottom sheet is built once and reused; each time it opens, it is set to
            // non-draggable and expanded again.
            CoverageMapAction.showBackgroundPermissionDialog -> {
                if (!::backgroundLocationPermissionDialog.isInitialized) {
                    val view =
                            requireActivity()
                                    .layoutInflater
                                    .inflate(R.layout.background_permission_request_dialog, null)
                    backgroundLocationPermissionDialog = BottomSheetDialog(requireContext())
                    backgroundLocationPermissionDialog.setContentView(view)

                    val messageBackgroundLocation =
                            view.findViewById<TextView>(R.id.messageBackgroundLocation)
                    // Lets a long message scroll inside its text view.
                    messageBackgroundLocation.movementMethod = ScrollingMovementMethod()
                    val msg = resources.getString(R.string.message_background_location_permission)
                    // The string resource holds HTML markup, which is rendered rather than shown
                    // as plain text.
                    messageBackgroundLocation.text = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY)

                    // Back presses and outside taps don't close the sheet; only its own buttons
                    // do.
                    backgroundLocationPermissionDialog.setCancelable(false)

                    view.findViewById<View>(R.id.dismissButton).setOnClickListener(ViewClickListener(this, 2))

                    view.findViewById<View>(R.id.iAmInButton).setOnClickListener(ViewClickListener(this, 4))
                }
                // getBehavior creates the sheet's behavior on demand, so the settings below can be
                // applied.
                val behaviour = backgroundLocationPermissionDialog.behavior
                // Non-draggable, so the sheet can't be swiped away, and expanded, so its full
                // content shows at once.
                behaviour.isDraggable = false
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED

                backgroundLocationPermissionDialog.show()
            }
            CoverageMapAction.dismissBackgroundPermissionDialog -> dismissBackgroundDialog()
            // Opens this app's details page in system settings through a "package:" URI built from
            // the app's package name.
            CoverageMapAction.openAppSettings -> {
                val context: Context = requireActivity()
                // For a package named com.example.app the URI is "package:com.example.app".
                val uri = Uri.parse("package:" + context.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                // A new-task flag is set on the intent.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
            // Same settings intent as openAppSettings, then closes the background dialog.
            CoverageMapAction.openAppSettingsAndDismiss -> {
                val context: Context = requireActivity()
                val uri = Uri.parse("package:" + context.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
                dismissBackgroundDialog()
            }
            // Decides before asking whether a denial should lead to the settings screen, then
            // requests background location with code 20 and closes the dialog.
            CoverageMapAction.requestBackgroundPermission -> {
                val arrayOf = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                val rationalePermissions = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                var showRationale = false
                for (permission in rationalePermissions.copyOf()) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        showRationale = true
                        break
                    }
                }
                // Rationale available gives permanentlyDenied false, so a denial only refreshes
                // the cards; no rationale gives true, so a denial opens the settings screen.
                permanentlyDenied = !showRationale
                // Code 20 is the value the permission callbacks match for background location.
                requestPermissions(arrayOf, 20)
                dismissBackgroundDialog()
            }
            is ShowNetworkFilter -> {
                // Builds the filter dialog from these settings and operators, with each control
                // reporting changes through listeners that hold the same settings object.
                val filterSettings = action.filterSettings
                val operatorList = action.operatorList
                filterSettings.toString()
                operatorList.toString()

                val mDialogView =
                        layoutInflater.inflate(
                                R.layout.coverage_map_network_filter_dialog,
                                null,
                                false
                        )

                // Same missing-view message as in onCreateView, resolved against the dialog's
                // view.
                fun missingView(id: Int) =
                        NullPointerException("Missing required view with ID: " + mDialogView.resources.getResourceName(id))

                val checkBox2g =
                        ViewBindings.findChildViewById<View>(mDialogView, R.id.checkBox2g) as AppCompatCheckBox?
                                ?: throw missingView(R.id.checkBox2g)
                val checkBox4g =
                        ViewBindings.findChildViewById<View>(mDialogView, R.id.checkBox4g) as AppCompatCheckBox?
                                ?: throw missingView(R.id.checkBox4g)
                val checkBox5g =
                        ViewBindings.findChildViewById<View>(mDialogView, R.id.checkBox5g) as AppCompatCheckBox?
                                ?: throw missingView(R.id.checkBox5g)
                val imageCloseIcon =
                        ViewBindings.findChildViewById<View>(mDialogView, R.id.closeIcon) as ImageView?
                                ?: throw missingView(R.id.closeIcon)
                ViewBindings.findChildViewById<View>(mDialogView, R.id.guideline1) as Guideline?
                        ?: throw missingView(R.id.guideline1)
                ViewBindings.findChildViewById<View>(mDialogView, R.id.guideline3) as Guideline?
                        ?: throw missingView(R.id.guideline3)
                val imageInfoIcon =
                        ViewBindings.findChildViewById<View>(mDialogView, R.id.infoIcon) as ImageView?
                                ?: throw missingView(R.id.infoIcon)
                val networkRadioGroup =
                        ViewBindings.findChildViewById<View>(mDialogView, R.id.networkRadioGroup) as RadioGroup?
                                ?: throw missingView(R.id.networkRadioGroup)
                ViewBindings.findChildViewById<View>(mDialogView, R.id.operatorLabel) as TextView?
                        ?: throw missingView(R.id.operatorLabel)
                ViewBindings.findChildViewById<View>(mDialogView, R.id.typeLabel) as TextView?
                        ?: throw missingView(R.id.typeLabel)
                // The dialog layout's root must be a CardView, or this cast throws.
                val cardView = mDialogView as CardView
                val container = ComponentContainer()
                container.root = cardView
                container.checkBox2g = checkBox2g
                container.checkBox4g = checkBox4g
                container.checkBox5g = checkBox5g
                container.closeIcon = imageCloseIcon
                container.infoIcon = imageInfoIcon
                filterBinding = container
                // Cleared first, then one radio button per operator is added; the one whose
                // networkId equals filterSettings.operatorId is checked, and when none matches,
                // none is checked.
                networkRadioGroup.removeAllViews()
                for (`operator` in operatorList) {
                    val radioButton = LayoutInflater.from(requireContext()).inflate(R.layout.styled_radio_button, null) as AppCompatRadioButton
                    radioButton.text = `operator`.name
                    // This is the OperatorNetwork Object
                    radioButton.tag = `operator`
                    // All buttons share the same layout params with the 20 dp bottom margin.
                    networkRadioGroup.addView(radioButton, radioButtonLayoutParams)
                    if (filterSettings.operatorId ==
                                    `operator`.networkId
                    ) {
                        // The check happens before the change listener is attached, so the initial
                        // selection doesn't report a change.
                        networkRadioGroup.check(radioButton.id)
                    }
                }
                // Attached only after the initial selection is in place.
                networkRadioGroup.setOnCheckedChangeListener(NetworkCheckedListener(filterSettings, this))
                (filterBinding!!.checkBox2g as AppCompatCheckBox).isChecked = filterSettings.show2g3g
                (filterBinding!!.checkBox2g as AppCompatCheckBox).setOnCheckedChangeListener(FilterCheckListener(this, filterSettings, 0))
                (filterBinding!!.checkBox4g as AppCompatCheckBox).isChecked = filterSettings.show4g
                (filterBinding!!.checkBox4g as AppCompatCheckBox).setOnCheckedChangeListener(FilterCheckListener(this, filterSettings, 1))
                analyticsTracker.currentConfig().toString()
                // The 5G option is only shown when the current config enables it.
                (filterBinding!!.checkBox5g as AppCompatCheckBox).visibility =
                        if (analyticsTracker.currentConfig().advanced)
                                View.VISIBLE
                        else
                                View.GONE
                (filterBinding!!.checkBox5g as AppCompatCheckBox).isChecked = filterSettings.show5g
                (filterBinding!!.checkBox5g as AppCompatCheckBox).setOnCheckedChangeListener(FilterCheckListener(this, filterSettings, 2))
                (filterBinding!!.infoIcon as ImageView).setOnClickListener(ClickNoOp())
                (filterBinding!!.closeIcon as ImageView).setOnClickListener(ViewClickListener(this, 1))
                // The dialog is placed at the top of the window, offset from the filter card's
                // on-screen position.
                val dialogRoot = filterBinding!!.root as CardView
                val loc = IntArray(2)
                (binding!!.operatorFilterCardView.third as CardView).getLocationOnScreen(loc)
                // The card's height in pixels, subtracted from its top edge below.
                val buttonHeight = (binding!!.operatorFilterCardView.third as CardView).height

                val mBuilder = AlertDialog.Builder(requireContext())
                mBuilder.setView(dialogRoot)
                // A new dialog each time, wrapping the freshly inflated view.
                filtersDialog = mBuilder.create()

                // Requested before show(), as window features must be set before the dialog's
                // content is installed.
                filtersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // A transparent window background leaves only the card's own shape visible.
                filtersDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val params =
                        filtersDialog.window?.attributes
                // The attributes are changed before show(), so the window is added with them.
                params?.gravity = Gravity.TOP
                // With gravity TOP, y counts down from the top; a card at 400 px with a height of
                // 120 px gives y = 280.
                params?.y = loc[1] - (buttonHeight)
                filtersDialog.show()
            }
            // Long snackbar with the background-location colors for text and background.
            CoverageMapAction.showBackgroundLocationThanks -> {
                val snackbar =
                        Snackbar.make(
                                requireView(),
                                resources.getText(R.string.background_location_thanks_message),
                                Snackbar.LENGTH_LONG
                        )
                val snackbarView = snackbar.view
                val color = resources.getColor(R.color.backgroundLocationPermissionColorPrimary)
                // Reaches the message text through the snackbar view's first child, which these
                // casts expect to be a SnackbarContentLayout.
                val textView =
                        ((snackbarView as ViewGroup).getChildAt(0) as SnackbarContentLayout).messageView
                textView.setTextColor(color)
                snackbarView.setBackgroundTintList(
                        ColorStateList.valueOf(resources.getColor(R.color.backgroundLocationPermissionColor))
                )
                snackbar.show()
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Code 10 clears isReady so refreshTileOverlay won't request a location, then posts the
     * recomputed state; code 20 opens settings when permanentlyDenied is set and otherwise
     * refreshes the state.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        perms.toString()
        when (requestCode) {
            10 -> {
                // refreshTileOverlay asks for a location only while isReady is true, so clearing
                // it stops that request.
                viewModel.isReady = false
                viewModel.uiState.locationPermissionState = viewModel.currentLocationPermissionState()
                viewModel.postUpdate(UiState(viewModel.uiState))
            }
            20 -> {
                if (permanentlyDenied) {
                    val context: Context = requireActivity()
                    val uri = Uri.parse("package:" + context.packageName)
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                    // Returns so the state isn't posted while the settings screen opens.
                    return
                }
                viewModel.uiState.locationPermissionState = viewModel.currentLocationPermissionState()
                viewModel.postUpdate(UiState(viewModel.uiState))
            }
        }
    }

    /**
     * Code 10 hands off to the view model; code 20 refreshes the cards and posts the action that
     * handleViewAction shows as the thanks snackbar.
     */
    override fun onPermissionsGranted(requestCode: Int, permissions: ArrayList<String>) {
        permissions.toString()
        when (requestCode) {
            10 -> viewModel.onLocationPermissionsGranted()
            20 -> {
                viewModel.uiState.locationPermissionState = viewModel.currentLocationPermissionState()
                viewModel.postUpdate(UiState(viewModel.uiState))
                viewModel.postEvent(CoverageMapAction.showBackgroundLocationThanks)
            }
        }
    }

    /**
     * The system's raw result arrays are handed to DialogLauncher along with this fragment as the
     * callbacks object.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        DialogLauncher.dispatchPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * After each camera move, sends the visible bounds and zoom to the view model and points city
     * search at the new camera target.
     */
    override fun onCameraIdle() {
        currentZoom = map.cameraPosition.zoom
        val latLng = map.cameraPosition.target
        // The camera center becomes the adapter's bounds.
        searchViewAdapter.bounds = latLng
        // farLeft is the top-left corner and nearRight the bottom-right corner of the visible
        // region.
        val p1 = map.projection.visibleRegion.farLeft
        val p2 = map.projection.visibleRegion.nearRight

        // Order is top latitude, right longitude, bottom latitude, left longitude; a view from
        // (52.6, 13.2) to (52.4, 13.6) gives 52.6, 13.6, 52.4, 13.2, then the zoom and two empty
        // lists.
        val params =
                NetworkQueryParams(
                        p1.latitude,
                        p2.longitude,
                        p2.latitude,
                        p1.longitude,
                        currentZoom,
                        listOf(),
                        listOf()
                )
        viewModel.updateNetworkForRegion(params)
    }

    /**
     * Animates the camera to the location at defaultZoom; a NullPointerException during the move
     * is swallowed.
     */
    fun moveCamera(currentLocation: Location) {
        try {
            // if the map isn't initialized yet, do nothing.
            if (!::map.isInitialized) return

            val update =CameraUpdateFactory.newLatLngZoom(
                            LatLng(currentLocation.latitude, currentLocation.longitude),
                            defaultZoom
                    )
            map.animateCamera(
                    update
            )
        } catch (ignore: NullPointerException) {
            // a failed camera move is skipped.
        }
    }
    /**
     * Closes the background-location dialog only if it has been built and is open, so it can be
     * called at any time.
     */
    fun dismissBackgroundDialog() {
        if (::backgroundLocationPermissionDialog.isInitialized && backgroundLocationPermissionDialog.isShowing) {
            backgroundLocationPermissionDialog.dismiss()
        }
    }

    /**
     * Logs an analytics event when all operators are chosen with exactly one network type, updates
     * the filter card texts, and redraws tiles with the new settings.
     */
    fun applyFilter(filterSettings: FilterSettings) {
        // Analytics tracking
        filterSettings.toString()
        // operatorId 0 is the all-operators case; 4G alone logs the 4G-only event, and two or more
        // types log nothing.
        if (filterSettings.operatorId == 0) {
            if (filterSettings.show5g && !filterSettings.show4g &&
                            !filterSettings.show2g3g
            ) {
                Analytics.INSTANCE.trackEvent("tap_alloperators_select_5Gonly")
            }
            if (filterSettings.show4g && !filterSettings.show5g &&
                            !filterSettings.show2g3g
            ) {
                Analytics.INSTANCE.trackEvent("tap_alloperators_select_4Gonly")
            }
            if (filterSettings.show2g3g && !filterSettings.show5g &&
                            !filterSettings.show4g
            ) {
                Analytics.INSTANCE.trackEvent("tap_alloperators_select_2G3Gonly")
            }
        }

        (binding!!.operatorFilterCardView.fourth as TextView).text = filterSettings.operatorName
        (binding!!.operatorFilterCardView.second as TextView).text = filterSettings.networkTypeLabel

        // The shared provider is changed in place; adding a new overlay on it makes the map fetch
        // tiles again with these settings.
        val tileProvider = coverageTileProvider
        tileProvider.filterSettings = filterSettings
        if (::map.isInitialized) {
            tileOverlay?.remove()

            tileOverlay =
                    map.addTileOverlay(
                            TileOverlayOptions().fadeIn(false).tileProvider(tileProvider)
                    )
        }
    }
}
