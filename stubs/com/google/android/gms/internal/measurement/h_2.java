package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a number value of Play services measurement's event-rule interpreter.
 */
public final class h_2 implements o_2 {

    public final Double c;

    public h_2(Double c) {
        this.c = c;
    }
}
