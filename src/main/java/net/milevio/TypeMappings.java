/*
 * Builds three lookup arrays at class load that turn an enum ordinal into a switch case number,
 * one each for NetworkType, Direction and TrafficStat. Case numbers start at 1 and follow
 * declaration order, and a slot left at 0 matches no case.
 */
package net.milevio;

public abstract class TypeMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    // Switch tables from enum ordinals to case numbers.
    static {
        int[] networkTypes = new int[NetworkType.values().length];
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError, which is swallowed, and only that slot stays 0.
        try {
            networkTypes[NetworkType.CELL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            networkTypes[NetworkType.WIFI.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = networkTypes;
        int[] directions = new int[Direction.values().length];
        try {
            directions[Direction.TX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            directions[Direction.RX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$1 = directions;
        // BYTES, PACKETS and DROPPED get cases 1, 2 and 3.
        int[] stats = new int[TrafficStat.values().length];
        try {
            stats[TrafficStat.BYTES.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stats[TrafficStat.PACKETS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stats[TrafficStat.DROPPED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$2 = stats;
    }
}
