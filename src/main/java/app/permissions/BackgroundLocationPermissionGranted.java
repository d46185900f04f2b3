/*
 * A field-less LocationBannerState, offered as a single static instance to share.
 */
package app.permissions;

import banner.LocationBannerState;

public final class BackgroundLocationPermissionGranted extends LocationBannerState {
    public static final BackgroundLocationPermissionGranted instance = new BackgroundLocationPermissionGranted();
}
