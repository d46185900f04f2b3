/*
 * Pairs each map filter with an int for storage and maps stored ints back; any value other than 1
 * or 2 yields ALL.
 */
package app.map2;

public enum MapFilter {
    ALL(0),
    BEST(1),
    WORST(2);

    private final int mValue;

    MapFilter(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static MapFilter getSelectedFilterFromValue(int value) {
        switch(value) {

            case 1:
                return BEST;
            case 2:
                return WORST;
            default:
                return ALL;
        }
    }
}
