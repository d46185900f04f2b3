/*
 * Sends each of the coverage map's buttons to its action by the mode fixed at construction.
 * Permission requests go as events to the fragment's view model, and map actions call the view
 * model or the fragment directly. Mode 7 runs three animations itself. Any mode without a case, 5
 * included, only hides the keyboard.
 */
package coverage

import android.view.View
import app.permissions.LocationPermissionState
import app.ui.AppUtils

/**
 * The coverage map's buttons, told apart by mode: 0 minimises the background-location card, 1
 * closes the filter dialog, 2 dismisses the background-location sheet, 3 asks for location
 * permission, 4 asks for background location, 6 moves to the current location, 7 opens the city
 * search, 8 opens the filter, 9 shows the background-location sheet.
 */
class ViewClickListener(
    private val fragment: CoverageMapFragment,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The view model is read at each click, so the listener holds no copy of it.
        val viewModel = fragment.viewModel
        when (mode) {
            0 -> fragment.hideLocationPermissionView()
            1 -> fragment.filtersDialog.dismiss()
            // Modes 2, 3, 4 and 9 only post an event; the view model decides what follows.
            2 -> viewModel.postEvent(LocationPermissionState.dismissBackgroundPermissionDialog)
            3 -> viewModel.postEvent(LocationPermissionState.requestLocationPermission)
            4 -> viewModel.postEvent(LocationPermissionState.requestBackgroundPermission)
            6 -> viewModel.requestLocation()
            7 -> {
                // The search button and the filter card make way for the search field, which
                // flips in and takes the keyboard.
                val binding = fragment.binding ?: return
                // The button shrinks and fades over 200 ms, in step with the field's flip.
                binding.locationSearchButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(200)
                    .setListener(AnimationEndListener(fragment, 0))
                // The filter card goes in 100 ms. The start delay is reset because a view's
                // animator keeps its last settings between animate calls.
                binding.operatorFilterCardView.third.animate().scaleY(0f).alpha(0f).setDuration(100)
                    .setStartDelay(0).setListener(AnimationEndListener(fragment, 1))
                // The field is made visible and enabled before it turns, so the flip can be seen.
                binding.locationSearchView.visibility = View.VISIBLE
                binding.locationSearchView.isEnabled = true
                // At -90 degrees the field is edge-on and unseen. Turning it to 0 flips it into
                // view.
                binding.locationSearchView.rotationX = -90f
                binding.locationSearchView.animate().rotationX(0f).setDuration(200)
                    .setListener(AnimationEndListener(fragment, 2))
            }
            // Mode 8 leaves opening the filter to the view model.
            8 -> viewModel.showNetworkFilter()
            9 -> viewModel.postEvent(LocationPermissionState.showBackgroundPermissionDialog)
            else -> AppUtils.hideKeyboard(view)
        }
    }
}
