package app.permissions;

/**
 * Seven distinct fixed instances compared by identity; the names give no meaning, so check each
 * use before swapping them.
 */
public final class LocationPermissionState extends PermissionState {
    public static final LocationPermissionState first = new LocationPermissionState();
    public static final LocationPermissionState second = new LocationPermissionState();
    public static final LocationPermissionState third = new LocationPermissionState();
    public static final LocationPermissionState fourth = new LocationPermissionState();
    public static final LocationPermissionState fifth = new LocationPermissionState();
    public static final LocationPermissionState sixth = new LocationPermissionState();
    public static final LocationPermissionState seventh = new LocationPermissionState();
}
