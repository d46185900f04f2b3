/*
 * A stateless singleton banner state; toString returns its name instead of the default identity
 * string.
 */
package mapstate

import banner.LocationBannerState

/**
 * Neither coarse nor fine location is granted: the coverage map shows its no-permission card.
 */
object LocationPermissionNotGranted : LocationBannerState() {
    override fun toString() = "LocationPermissionNotGranted"
}
