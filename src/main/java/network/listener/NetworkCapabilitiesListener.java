/*
 * Callback interface that receives a Network together with its changed NetworkCapabilities.
 */
package network.listener;

import android.net.Network;
import android.net.NetworkCapabilities;

public interface NetworkCapabilitiesListener {
    void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities);
}
