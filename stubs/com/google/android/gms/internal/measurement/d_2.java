package com.google.android.gms.internal.measurement;

/**
 * Stand-in for an event of Play services measurement's event-rule interpreter; the rules work on
 * clones of it, so one can be rolled back.
 */
public class d_2 implements Cloneable {

    @Override
    public d_2 clone() {
        try {
            return (d_2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
