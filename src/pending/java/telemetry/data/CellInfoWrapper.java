/*
 * Hands a CellInfo and a DeviceSdk to its superclass constructor and adds nothing else.
 */
package telemetry.data;

import android.telephony.CellInfo;

import app.sdk2.DeviceSdk;

public final class CellInfoWrapper extends androidx.media3.common.f {
    public CellInfoWrapper(CellInfo cellInfo, DeviceSdk deviceSdk) {
        super(cellInfo, deviceSdk);
    }
}
