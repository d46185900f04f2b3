/*
 * Holds one value fixed at construction and returns it as a Guava Supplier. The no-argument
 * constructor stores a new plain Object. The same instance also acts as a
 * DrmSessionManagerProvider through get(MediaItem).
 */
package app.session;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

import com.google.common.base.Supplier;

import java.util.HashMap;

public final class ValueHolder implements Supplier, DrmSessionManagerProvider {
    public final Object value;

    /**
     * The value is stored as given, with no null check.
     */
    public ValueHolder(Object obj) {
        this.value = obj;
    }

    public static DrmSessionManager createSession(MediaItem.DrmConfiguration drmConfiguration) {
        new DefaultHttpDataSource.Factory();
        drmConfiguration.getClass();
        new HashMap();
        throw null;
    }

    public ValueHolder() {
        this(new Object());
    }

    /**
     * Throws NullPointerException if item or item.localConfiguration is null. Otherwise it always returns DRM_UNSUPPORTED.
     */
    public DrmSessionManager get(MediaItem item) {
        item.localConfiguration.getClass();
        item.localConfiguration.getClass();
        return DrmSessionManager.DRM_UNSUPPORTED;
    }

    @Override
    public Object get() {
        return this.value;
    }
}
