/*
 * Three counter kinds, bytes, packets and dropped, with a Kotlin enum entries list built once at
 * class load.
 */
package net.milevio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TrafficStat {
    BYTES,
    PACKETS,
    DROPPED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TrafficStat> getEntries() {
        return entries;
    }
}
