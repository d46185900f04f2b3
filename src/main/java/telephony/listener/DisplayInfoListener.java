/*
 * Callback interface that receives updated TelephonyDisplayInfo when the display info changes.
 */
package telephony.listener;

import android.telephony.TelephonyDisplayInfo;

public interface DisplayInfoListener {
    void onDisplayInfoChanged(TelephonyDisplayInfo tdi);
}
