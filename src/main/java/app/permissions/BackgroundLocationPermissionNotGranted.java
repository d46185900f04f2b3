/*
 * A LocationBannerState holding one isLocationEnabled flag; equals, hashCode and toString use only
 * that flag, making it a plain value type like AllLocationPermissionsGranted.
 */
package app.permissions;

import banner.LocationBannerState;


public final class BackgroundLocationPermissionNotGranted extends LocationBannerState {
    public final boolean isLocationEnabled;

    public BackgroundLocationPermissionNotGranted(boolean isLocationEnabled) {
        this.isLocationEnabled = isLocationEnabled;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof check also rejects null, and a different banner state with the same flag,
        // such as AllLocationPermissionsGranted(false), is never equal to this one.
        if (!(o instanceof BackgroundLocationPermissionNotGranted)) {
            return false;
        }
        BackgroundLocationPermissionNotGranted other = (BackgroundLocationPermissionNotGranted) o;
        return isLocationEnabled == other.isLocationEnabled;
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(isLocationEnabled);
    }

    @Override
    public final String toString() {
        return "BackgroundLocationPermissionNotGranted(isLocationEnabled=" + isLocationEnabled + ")";
    }
}
