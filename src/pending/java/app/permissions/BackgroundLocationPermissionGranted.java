package app.permissions;

import logging.Logger2;

public final class BackgroundLocationPermissionGranted extends Logger2 {
    /**
     * Single instance; matched by identity.
     */
    public static final BackgroundLocationPermissionGranted instance = new BackgroundLocationPermissionGranted();
}
