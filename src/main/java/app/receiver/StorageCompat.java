/*
 * Returns the app's external media directories directly from Context.getExternalMediaDirs.
 */
package app.receiver;

import android.content.Context;

import java.io.File;

public abstract class StorageCompat {
    public static File[] getMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
