/*
 * Shared decimal formats built with Locale.ROOT, so the separator is always '.' whatever the
 * device locale.
 */
package app.results;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class NumberFormats {

    public static final DecimalFormat microFormat;

    public static final DecimalFormat roundDownFormat;

    static {
        Locale locale;
        locale = Locale.ROOT;
        microFormat = new DecimalFormat(".000000", DecimalFormatSymbols.getInstance(locale));
        roundDownFormat = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(locale));
        // Extra digits are cut off, not rounded: 2.999 gives "2.99", 0.5 gives ".5" and 2.0 gives
        // "2".
        roundDownFormat.setRoundingMode(RoundingMode.DOWN);
    }
}
