/*
 * Two callbacks for the result of one request. Granted permissions arrive as an ArrayList, and
 * denied ones as any List.
 */
package app.parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the outcome of a runtime permission request, split into the granted and the denied
 * permissions of one request code.
 */
public interface PermissionCallbacks {
    void onPermissionsGranted(int requestCode, ArrayList<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
