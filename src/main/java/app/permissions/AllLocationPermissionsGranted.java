/*
 * A LocationBannerState value carrying one flag, isLocationEnabled, that alone decides equality,
 * hash and string form.
 */
package app.permissions;

import banner.LocationBannerState;


public final class AllLocationPermissionsGranted extends LocationBannerState {
    public final boolean isLocationEnabled;

    public AllLocationPermissionsGranted(boolean isLocationEnabled) {
        this.isLocationEnabled = isLocationEnabled;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AllLocationPermissionsGranted)) {
            return false;
        }
        AllLocationPermissionsGranted other = (AllLocationPermissionsGranted) o;
        // States with the same flag compare equal, so a new AllLocationPermissionsGranted(true)
        // matches any earlier one built with true.
        return isLocationEnabled == other.isLocationEnabled;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(isLocationEnabled);
    }

    @Override
    public final String toString() {
        return "AllLocationPermissionsGranted(isLocationEnabled=" + isLocationEnabled + ")";
    }
}
