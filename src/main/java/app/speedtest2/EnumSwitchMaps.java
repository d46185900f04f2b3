/*
 * Builds two lookup tables, indexed by enum ordinal, that translate each PerformanceRating and
 * ConfigMode constant to a small 1-based number, so a switch can read table[value.ordinal()] and
 * branch on stable int labels. Both are filled once, in the static initializer, when the class
 * first loads, and this class never writes them again.
 */
package app.speedtest2;

import config.ConfigMode;
import performance.PerformanceRating;

public abstract class EnumSwitchMaps {
    /**
     * Sized from values().length, so every ordinal is a valid index; a constant not listed below
     * keeps 0.
     */
    public static final int[] $SwitchMap$performance$PerformanceRating = new int[PerformanceRating.values().length];
    public static final int[] $SwitchMap$config$ConfigMode;

    static {
        try {
            // Each entry has its own try, so a constant missing at run time throws
            // NoSuchFieldError for that line only: its slot stays 0 and the later entries still
            // fill. For example, ROCKET's slot holds 1 wherever ROCKET sits in declaration order.
            $SwitchMap$performance$PerformanceRating[PerformanceRating.ROCKET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$performance$PerformanceRating[PerformanceRating.AWESOME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$performance$PerformanceRating[PerformanceRating.VERY_GOOD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$performance$PerformanceRating[PerformanceRating.OK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$performance$PerformanceRating[PerformanceRating.POOR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // The final field is assigned exactly once, here, after the PerformanceRating table is filled.
        $SwitchMap$config$ConfigMode = new int[ConfigMode.values().length];
        try {
            // Numbers run from 1 to 10 in the order listed here, not in ConfigMode's declaration
            // order.
            $SwitchMap$config$ConfigMode[ConfigMode.PING_RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$config$ConfigMode[ConfigMode.DOWNLOAD_RUNNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$config$ConfigMode[ConfigMode.UPLOAD_RUNNING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$config$ConfigMode[ConfigMode.NOT_STARTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$config$ConfigMode[ConfigMode.DOWNLOAD_PREPARING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$config$ConfigMode[ConfigMode.DOWNLOAD_STARTED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$config$ConfigMode[ConfigMode.UPLOAD_PREPARING.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$config$ConfigMode[ConfigMode.UPLOAD_STARTED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$config$ConfigMode[ConfigMode.UPLOAD_FINISHED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$config$ConfigMode[ConfigMode.COMPLETED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
