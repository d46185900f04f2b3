/*
 * Wraps a Bundle of event parameters so it can be parcelled, iterated by key, and read for its
 * "value" and "currency" entries. CREATOR rebuilds it from the parcel that writeToParcel produces.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class EventParams2 extends AbstractSafeParcelable implements Iterable {
    public static final Parcelable.Creator<EventParams2> CREATOR = new FeatureInfo(2);
    public final Bundle bundle;

    public EventParams2(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Bundle.getDouble yields 0.0 when "value" is absent or not a double, so a missing value reads
     * as 0.0, never null.
     */
    public final Double getValue() {
        return Double.valueOf(bundle.getDouble("value"));
    }

    public final Bundle toBundle() {
        // Returns a new Bundle with the same mappings, so callers can add or remove keys without
        // changing this wrapper's bundle; nested values are still shared.
        return new Bundle(bundle);
    }

    public final String getCurrency() {
        return bundle.getString("currency");
    }

    @Override
    public final Iterator iterator() {
        // Iteration walks the bundle's key set, and the key iterator is handed to the wrapper as
        // it is.
        StringIterator iterator = new StringIterator();
        iterator.delegate = bundle.keySet().iterator();
        return iterator;
    }

    @Override
    public final String toString() {
        return bundle.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The object header and field number 2 form the parcel layout that CREATOR reads back;
        // keep them in step.
        int l = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeBundle(parcel, 2, toBundle(), false);
        SafeParcelWriter.finishObjectHeader(parcel, l);
    }
}
