/*
 * Picks the layout that follows once permission is present. The location flag is read from the
 * state's class, as kind selects it. A missing binding ends the action, and otherwise either the
 * disabled card is shown or the card is hidden and the tiles are redrawn.
 */
package coverage

import android.view.View
import androidx.cardview.widget.CardView
import app.permissions.AllLocationPermissionsGranted
import app.permissions.BackgroundLocationPermissionNotGranted
import banner.LocationBannerState

/**
 * Runs once the no-permission card has slid out: with location switched off the location-disabled
 * card shows; with it on that card goes and the tiles are drawn. kind 0 is for all permissions
 * granted, 1 for background location missing; both carry whether location is on.
 */
class PermissionLayoutAction(
    private val state: LocationBannerState,
    private val fragment: CoverageMapFragment,
    private val kind: Int
) : Function0<Unit> {

    override fun invoke() {
        // The state's class must match kind. Any kind but 0 casts to
        // BackgroundLocationPermissionNotGranted, so a mismatched pair throws ClassCastException.
        val locationEnabled = when (kind) {
            0 -> (state as AllLocationPermissionsGranted).isLocationEnabled
            else -> (state as BackgroundLocationPermissionNotGranted).isLocationEnabled
        }
        // Without a binding nothing is shown or drawn.
        val binding = fragment.binding ?: return
        if (!locationEnabled) {
            fragment.showLocationDisabledLayout()
        } else {
            (binding.layoutLocationDisabled.root as CardView).visibility = View.GONE
            fragment.refreshTileOverlay()
        }
    }
}
