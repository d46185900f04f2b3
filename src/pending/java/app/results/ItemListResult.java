/*
 * A parcelable result that holds a list and two flags, written as numbered fields between a
 * begin-header and a finish-header call. Its CREATOR is a DispatchingParcelCreator built with 15.
 */
package app.results;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.parcel.DispatchingParcelCreator;
import common.DialogLauncher;
import safeparcel.ParcelableBase;

public final class ItemListResult extends ParcelableBase {
    public static final Parcelable.Creator<ItemListResult> CREATOR = new DispatchingParcelCreator(15);
    public final List items;
    public final boolean enabledFlag;
    public final boolean activeFlag;

    public ItemListResult(ArrayList items, boolean enabledFlag, boolean activeFlag) {
        this.items = items;
        this.enabledFlag = enabledFlag;
        this.activeFlag = activeFlag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // finishHeader needs the position that beginHeader returned, so every field write must sit
        // between the two calls.
        int headerStart = DialogLauncher.beginHeader(20293, parcel);
        // The list goes out as field 1, wrapped read-only.
        DialogLauncher.writeList(parcel, 1, Collections.unmodifiableList(items));
        // Size 4 matches the single int each boolean is stored as: true writes 1, false writes 0.
        DialogLauncher.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(enabledFlag ? 1 : 0);
        DialogLauncher.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(activeFlag ? 1 : 0);
        DialogLauncher.finishHeader(headerStart, parcel);
    }
}
