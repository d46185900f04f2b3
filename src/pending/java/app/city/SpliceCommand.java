package app.city;

import androidx.media3.common.j0;

/**
 * Base for decoded SCTE-35 splice commands; toString shows only the concrete class name.
 */
public abstract class SpliceCommand implements j0 {
    @Override
    public String toString() {
        return "SCTE-35 splice command: type=" + getClass().getSimpleName();
    }
}
