/*
 * Fixed lengths in milliseconds for time-range choices.
 */
package app.ui;

public enum TimeRange {
    HOUR(3600000),
    DAY(86400000),
    /**
     * Later constants are built from earlier ones in long arithmetic. WEEK is 604,800,000 ms,
     * MONTH is 31 days or 2,678,400,000 ms, and ALL_TIME is 600 of those months.
     */
    WEEK(DAY.getLengthMillis() * 7),
    MONTH(DAY.getLengthMillis() * 31),
    THREE_MONTHS(MONTH.getLengthMillis() * 3),
    ALL_TIME(MONTH.getLengthMillis() * 600);

    private long mLengthMillis;

    TimeRange(long lengthMillis) {
        this.mLengthMillis = lengthMillis;
    }

    public long getLengthMillis() {
        return this.mLengthMillis;
    }
}
