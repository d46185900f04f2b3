package app.speedtest2;

import rating.SpeedRating;
import speedtest.TestState;

/**
 * Maps each enum ordinal to a fixed case number starting at 1, so switches use these numbers
 * rather than ordinals, which shift when constants are reordered. A slot left at 0 matches no
 * case.
 */
public abstract class EnumSwitchMaps {
    /**
     * Sized from values() so every ordinal present at runtime is a valid index.
     */
    public static final int[] $SwitchMap$rating$SpeedRating = new int[SpeedRating.values().length];
    public static final int[] $SwitchMap$speedtest$TestState;

    static {
        try {
            // If a constant is missing at runtime, NoSuchFieldError is caught, its slot stays 0,
            // and the remaining entries still fill.
            $SwitchMap$rating$SpeedRating[SpeedRating.ROCKET.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$rating$SpeedRating[SpeedRating.AWESOME.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$rating$SpeedRating[SpeedRating.VERY_GOOD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$rating$SpeedRating[SpeedRating.OK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$rating$SpeedRating[SpeedRating.POOR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // The final field is assigned exactly once, here, after the SpeedRating table is filled.
        $SwitchMap$speedtest$TestState = new int[TestState.values().length];
        try {
            $SwitchMap$speedtest$TestState[TestState.PING_RUNNING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$speedtest$TestState[TestState.DOWNLOAD_RUNNING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$speedtest$TestState[TestState.UPLOAD_RUNNING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$speedtest$TestState[TestState.NOT_STARTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$speedtest$TestState[TestState.DOWNLOAD_PREPARING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$speedtest$TestState[TestState.DOWNLOAD_STARTED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$speedtest$TestState[TestState.UPLOAD_PREPARING.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$speedtest$TestState[TestState.UPLOAD_STARTED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$speedtest$TestState[TestState.UPLOAD_FINISHED.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$speedtest$TestState[TestState.COMPLETED.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
    }
}
