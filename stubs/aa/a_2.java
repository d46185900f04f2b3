package aa;

import com.google.android.gms.internal.measurement.o_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a scope of Play services measurement's event-rule interpreter: named values, with
 * child scopes made from it.
 */
public class a_2 {

    private final a_2 parent;
    private final Map<String, o_2> values = new HashMap<>();

    public a_2(a_2 parent) {
        this.parent = parent;
    }

    /** A new scope whose parent is this one. */
    public a_2 d0() {
        return new a_2(this);
    }

    /** Sets the name to the value in this scope. */
    public void k0(String name, o_2 value) {
        values.put(name, value);
    }
}
