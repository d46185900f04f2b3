/*
 * A parcelable that pairs a Status with PermissionFlags details and writes them as nested
 * parcelables in fields 1 and 2. Its CREATOR is a DispatchingParcelCreator built with 16.
 */
package app.results;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import app.parcel.DispatchingParcelCreator;
import common.DialogLauncher;
import safeparcel.ParcelableBase;

public final class StatusResult extends ParcelableBase {
    public static final Parcelable.Creator<StatusResult> CREATOR = new DispatchingParcelCreator(16);
    public final Status status;
    public final PermissionFlags details;

    public StatusResult(Status status, PermissionFlags details) {
        this.status = status;
        this.details = details;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = DialogLauncher.beginHeader(20293, parcel);
        // The caller's flags are forwarded unchanged to both nested writes.
        DialogLauncher.writeParcelable(parcel, 1, status, flags);
        DialogLauncher.writeParcelable(parcel, 2, details, flags);
        DialogLauncher.finishHeader(headerStart, parcel);
    }
}
