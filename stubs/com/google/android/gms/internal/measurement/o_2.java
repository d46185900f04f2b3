package com.google.android.gms.internal.measurement;

/**
 * Stand-in for a value of Play services measurement's event-rule interpreter (numbers, functions,
 * wrapped objects all are values).
 */
public interface o_2 {
}
