package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the event context of Play services measurement's event-rule interpreter: b is the
 * event as the rules have changed it so far.
 */
public class c_2 {

    public d_2 b;
}
