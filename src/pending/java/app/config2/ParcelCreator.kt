/*
 * Rebuilds a ServerEndpoint from a Parcel and sizes arrays for the Parcelable framework.
 */
package app.config2

import android.os.Parcel
import android.os.Parcelable

class ParcelCreator : Parcelable.Creator<ServerEndpoint> {
    override fun createFromParcel(parcel: Parcel): ServerEndpoint {
        // Reads must follow the writer's order of long, string, string, long, int; null strings
        // become empty.
        return ServerEndpoint(
            latencyRtt = parcel.readLong(),
            ip = parcel.readString() ?: "",
            url = parcel.readString() ?: "",
            serverTimestamp = parcel.readLong(),
            serverCachedObjectInfoAge = parcel.readInt()
        )
    }

    override fun newArray(size: Int): Array<ServerEndpoint?> =
        arrayOfNulls(size)
}
