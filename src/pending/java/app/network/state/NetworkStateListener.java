/*
 * Callback interface with eight state-change hooks, each taking a single object: two take a
 * ConnectionState, two a NetworkBlockedTrigger, two a NetworkAvailabilityListener and two a
 * NetworkCapabilitiesListener.
 */
package app.network.state;

import app.trigger.NetworkBlockedTrigger;

import connection.ConnectionState;

import network.listener.NetworkAvailabilityListener;
import network.listener.NetworkCapabilitiesListener;

public interface NetworkStateListener {

    void onNetworkBlocked(NetworkAvailabilityListener status);

    void onWifiStateChanged(ConnectionState active);

    void onConnectivityChanged(NetworkBlockedTrigger connected);

    void onConnectivityStateUpdated(NetworkBlockedTrigger connected);

    void onWifiEnabled(NetworkCapabilitiesListener enabled);

    void onCellularStateChanged(ConnectionState status);

    void onBlockedStateChanged(NetworkAvailabilityListener active);

    void onStateUpdated(NetworkCapabilitiesListener reason);
}
