/*
 * Four NR restriction states, each carrying a fixed integer code from 0 to 3 that follows
 * declaration order. getEntries returns a Kotlin entries list built once from values().
 */
package app.telephony2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum NrRestriction {
    NONE(0),
    RESTRICTED(1),
    NOT_RESTRICTED(2),
    CONNECTED(3);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int nrValue;

    public static EnumEntries<NrRestriction> getEntries() {
        return $ENTRIES;
    }

    public final int getNrValue() {
        return this.nrValue;
    }

    private NrRestriction(int nrValue) {
        this.nrValue = nrValue;
    }
}
