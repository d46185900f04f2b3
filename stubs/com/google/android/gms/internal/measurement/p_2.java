package com.google.android.gms.internal.measurement;

import java.util.List;

/**
 * Stand-in for a callable rule of Play services measurement's event-rule interpreter: it runs in a
 * scope with its arguments and gives back a value.
 */
public interface p_2 extends o_2 {

    o_2 a(aa.a_2 scope, List<? extends o_2> args);
}
