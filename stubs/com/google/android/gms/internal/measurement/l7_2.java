package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the value of Play services measurement's event-rule interpreter that hands an event
 * context to the rules as their argument.
 */
public final class l7_2 implements o_2 {

    public final c_2 a;

    public l7_2(c_2 a) {
        this.a = a;
    }
}
