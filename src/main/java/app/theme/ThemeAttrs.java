/*
 * Provides one shared constant int array, ATTRS, that holds a single entry.
 */
package app.theme;

public abstract class ThemeAttrs {
    public static final int[] ATTRS = {2130969001};
}
