/*
 * Supplies a raw list of cell information read through the given TelephonyManager.
 */
package telephony.listener;

import android.telephony.TelephonyManager;

import java.util.List;

public interface TelephonyCellsProvider {
    List getCellInfo(TelephonyManager tm);
}
