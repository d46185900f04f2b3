/*
 * Gives SCTE-35 splice commands a shared media3 metadata entry base, with a default description
 * naming the concrete subclass and zero parcel content flags.
 */
package app.city;

import androidx.media3.common.Metadata;

public abstract class SpliceCommand implements Metadata.Entry {
    @Override
    public String toString() {
        return "SCTE-35 splice command: type=" + getClass().getSimpleName();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
