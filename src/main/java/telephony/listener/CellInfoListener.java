/*
 * Callback interface that receives an updated cell information list, passed as a raw List.
 */
package telephony.listener;

import java.util.List;

public interface CellInfoListener {
    void onCellInfoChanged(List info);
}
