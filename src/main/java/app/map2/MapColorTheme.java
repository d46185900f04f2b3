/*
 * Lists the map colour themes, each paired with an int for storage, and maps a stored int back to
 * its theme.
 */
package app.map2;

public enum MapColorTheme {
    NORMAL(0),
    COLOR_BLIND_RED(1),
    COLOR_BLIND_BLUE(2),
    COLOR_BLIND_GREEN(3),
    COLOR_BLIND_MONOCHROME(4);

    private final int mValue;

    MapColorTheme(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * This is the inverse of getValue; 0 and any unknown value, such as 7 or -1, fall back to
     * NORMAL.
     */
    public static MapColorTheme getSelectedThemeFromValue(int value) {
        switch(value) {

            case 1:
                return COLOR_BLIND_RED;
            case 2:
                return COLOR_BLIND_BLUE;
            case 3:
                return COLOR_BLIND_GREEN;
            case 4:
                return COLOR_BLIND_MONOCHROME;
            default:
                return NORMAL;
        }
    }
}
