/*
 * Holds twelve integer ids in one public static array; the final reference still leaves its
 * elements writable.
 */
package app.attrs;

public abstract class AttrIds {
    public static final int[] attributes = {
            16842948, 16842987, 16842993,
            2130969056, 2130969057, 2130969058,
            2130969059, 2130969060, 2130969221,
            2130969536, 2130969606, 2130969629
    };
}
