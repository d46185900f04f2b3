/*
 * Reads an EventParams2 from a safe-parcel layout whatever kind is. The loop walks field headers
 * up to the end given by the object header, keeps field 2 as a Bundle and skips every other field.
 */
package app.measurement;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Parcel creator of the measurement parcelables; kind selects the type. Kind 2 reads
 * {@link EventParams2} back from the layout its writeToParcel writes (its bundle as field 2). The
 * other kinds' types are in no file.
 */
public final class FeatureInfo implements Parcelable.Creator<EventParams2> {
    public final int kind;

    public FeatureInfo(int kind) {
        this.kind = kind;
    }

    @Override
    public final EventParams2 createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null when the parcel has no field 2, and EventParams2 is then built with a null
        // bundle. A repeated field 2 keeps the last one.
        Bundle bundle = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Unknown fields are skipped, so a parcel from a newer writer still reads.
            if (SafeParcelReader.getFieldId(header) == 2) {
                bundle = SafeParcelReader.createBundle(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Checks that reading stopped exactly at end, and throws otherwise.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new EventParams2(bundle);
    }

    @Override
    public final EventParams2[] newArray(int size) {
        return new EventParams2[size];
    }
}
