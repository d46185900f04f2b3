/*
 * Thin wrappers around Context calls for registering broadcast receivers and starting foreground
 * services.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.core.content.PermissionChecker;

public abstract class ReceiverCompat {
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String permission, Handler handler, int flags) {
        // Bit 4 with no permission requests a non-exported receiver. Otherwise only bit 1 of flags
        // is passed on, so flags 5 with a permission registers with flags 1.
        if ((flags & 4) == 0 || permission != null) {
            return context.registerReceiver(broadcastReceiver, intentFilter, permission, handler, flags & 1);
        }
        String notExportedPermission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
        // The receiver is guarded by the app's own DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION. That
        // permission must be granted (PermissionChecker returns 0) or a RuntimeException is
        // thrown.
        if (PermissionChecker.checkSelfPermission(context, notExportedPermission) != 0) {
            throw new RuntimeException("Permission " + notExportedPermission + " is required by your application to receive broadcasts, please add it to your manifest");
        }
        return context.registerReceiver(broadcastReceiver, intentFilter, notExportedPermission, handler);
    }

    public static ComponentName startForegroundServiceCompat(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }
}
