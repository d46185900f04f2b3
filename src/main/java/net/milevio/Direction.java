/*
 * Two traffic directions, TX and RX, with a Kotlin enum entries list built once at class load.
 */
package net.milevio;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Direction {
    TX,
    RX;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<Direction> getEntries() {
        return entries;
    }
}
