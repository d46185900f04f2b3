/*
 * A parcelable bundle of six booleans. Each is written in order as fields 1 to 6, every one a
 * 4-byte int of 1 or 0, between a begin-header and a finish-header call.
 */
package app.results;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.DispatchingParcelCreator;
import common.DialogLauncher;
import safeparcel.ParcelableBase;

public final class PermissionFlags extends ParcelableBase {
    public static final Parcelable.Creator<PermissionFlags> CREATOR = new DispatchingParcelCreator(17);
    public final boolean flagOne;
    public final boolean flagTwo;
    public final boolean flagThree;
    public final boolean flagFour;
    public final boolean flagFive;
    public final boolean flagSix;

    /**
     * Arguments map in order to fields 1 to 6 of the parcel.
     */
    public PermissionFlags(boolean flagOne, boolean flagTwo, boolean flagThree, boolean flagFour, boolean flagFive, boolean flagSix) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.flagFour = flagFour;
        this.flagFive = flagFive;
        this.flagSix = flagSix;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from beginHeader must reach finishHeader unchanged; adding a flag means
        // another header-and-int pair placed before the finish call.
        int headerStart = DialogLauncher.beginHeader(20293, parcel);
        DialogLauncher.writeFieldHeader(parcel, 1, 4);
        // Example: flags (true, false, false, true, false, false) write the ints 1, 0, 0, 1, 0, 0
        // under ids 1 through 6.
        parcel.writeInt(flagOne ? 1 : 0);
        DialogLauncher.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(flagTwo ? 1 : 0);
        DialogLauncher.writeFieldHeader(parcel, 3, 4);
        parcel.writeInt(flagThree ? 1 : 0);
        DialogLauncher.writeFieldHeader(parcel, 4, 4);
        parcel.writeInt(flagFour ? 1 : 0);
        DialogLauncher.writeFieldHeader(parcel, 5, 4);
        parcel.writeInt(flagFive ? 1 : 0);
        DialogLauncher.writeFieldHeader(parcel, 6, 4);
        parcel.writeInt(flagSix ? 1 : 0);
        DialogLauncher.finishHeader(headerStart, parcel);
    }
}
