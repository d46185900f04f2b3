/*
 * Maps each NetworkType ordinal to a switch case number, CELL to 1 and WIFI to 2.
 */
package net.milevio;

public abstract class CellWifiMappings {
    public static final int[] $EnumSwitchMapping$0;

    // Switch table from network type ordinals to case numbers.
    static {
        int[] networkTypes = new int[NetworkType.values().length];
        // If a constant is missing at run time, NoSuchFieldError is swallowed and its slot stays
        // 0.
        try {
            networkTypes[NetworkType.CELL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypes[NetworkType.WIFI.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = networkTypes;
    }
}
