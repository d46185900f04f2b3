/*
 * Checks the shared number formats under the German default locale, whose decimal separator is a
 * comma.
 */
package app.results;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberFormatsTest {

    @Test
    public void roundDownTruncatesAndMicroKeepsSixDigitsWhateverTheLocale() {
        java.util.Locale saved = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            assertEquals("2.34", NumberFormats.roundDownFormat.format(2.349));
            assertEquals("1.500000", NumberFormats.microFormat.format(1.5));
        } finally {
            // Restored in finally so that a failed assertion cannot leave other tests on the
            // German locale.
            java.util.Locale.setDefault(saved);
        }
    }
}
