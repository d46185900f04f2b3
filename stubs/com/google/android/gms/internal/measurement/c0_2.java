package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the interface of Play services measurement's event-rule interpreter that binds a
 * value to a name in a new scope.
 */
public interface c0_2 {

    aa.a_2 i(o_2 value);
}
