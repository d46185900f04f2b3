/*
 * A data-free PermissionStatus, reached through its static instance field.
 */
package app.permissions;

public final class PermissionsGranted extends PermissionStatus {
    public static final PermissionsGranted instance = new PermissionsGranted();
}
