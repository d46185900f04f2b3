package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the number helpers of Play services measurement's event-rule interpreter.
 */
public final class p4_2 {

    private p4_2() {
    }

    /** The number as an int, dropping the fraction; NaN gives 0. */
    public static int k(Double d) {
        return (int) d.doubleValue();
    }
}
