/*
 * Weakly references a FeatureInfo while holding a strong reference to an extra value object.
 */
package app.errors;

import java.lang.ref.WeakReference;

public final class WeakValueReference extends WeakReference {
    public final Object value;

    public WeakValueReference(FeatureInfo featureInfo, Object obj) {
        super(featureInfo);
        this.value = obj;
    }
}
