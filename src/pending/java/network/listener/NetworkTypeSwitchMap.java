/*
 * Builds a table at class initialisation that maps BACKGROUND, FOREGROUND and ALL ordinals to case
 * numbers 1 to 3; any constant that is unlisted or missing stays 0.
 */
package network.listener;

import appstate.AppStateFilter;

// Maps AppStateFilter ordinals to switch case numbers.
public abstract class NetworkTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized to all AppStateFilter constants, so any ordinal is in range.
        int[] mapping = new int[AppStateFilter.values().length];
        try {
            mapping[AppStateFilter.BACKGROUND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AppStateFilter.FOREGROUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[AppStateFilter.ALL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
