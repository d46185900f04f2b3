/*
 * Callback interface that receives the new CellLocation when it changes.
 */
package telephony.listener;

import android.telephony.CellLocation;

public interface CellLocationListener {
    void onCellLocationChanged(CellLocation loc);
}
