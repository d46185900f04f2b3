/*
 * Lists six kinds of network state update; getEntries returns the same Kotlin EnumEntries list
 * each time, built once from values() when the enum loads.
 */
package app.network.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NetworkEvent {
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF,
    CONNECTIVITY_STATE_UPDATED,
    CONNECTIVITY_CHANGE_UPDATED,
    NETWORK_BLOCKED_UPDATED
    ;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<NetworkEvent> getEntries() {
        return $ENTRIES;
    }
}
