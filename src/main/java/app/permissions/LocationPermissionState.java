package app.permissions;

/**
 * The coverage map's one-off actions: seven distinct fixed instances compared by identity, named
 * for what the coverage map does with each (CoverageMapFragment.handleViewAction).
 */
public final class LocationPermissionState extends PermissionState {
    public static final LocationPermissionState requestLocationPermission = new LocationPermissionState();
    public static final LocationPermissionState showBackgroundPermissionDialog = new LocationPermissionState();
    public static final LocationPermissionState dismissBackgroundPermissionDialog = new LocationPermissionState();
    public static final LocationPermissionState openAppSettings = new LocationPermissionState();
    public static final LocationPermissionState openAppSettingsAndDismiss = new LocationPermissionState();
    public static final LocationPermissionState requestBackgroundPermission = new LocationPermissionState();
    public static final LocationPermissionState showBackgroundLocationThanks = new LocationPermissionState();
}
