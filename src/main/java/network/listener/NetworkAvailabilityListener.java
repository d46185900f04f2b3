/*
 * Callback interface that receives the Network object reported as available.
 */
package network.listener;

import android.net.Network;

public interface NetworkAvailabilityListener {
    void onNetworkAvailable(Network network);
}
