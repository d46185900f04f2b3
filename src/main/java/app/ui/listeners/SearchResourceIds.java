/*
 * Holds five constant int arrays of resource ids, each named for the view kind it serves; nothing
 * here computes or changes them.
 */
package app.ui.listeners;

/**
 * Styleable attribute resource ids.
 */
public abstract class SearchResourceIds {
    /**
     * Each array lists its ids in ascending order.
     */
    public static final int[] searchViewAttrs = {2130969547, 2130969548, 2130969549};
    public static final int[] toolbarAttrs = {2130969208, 2130969209, 2130969493, 2130969530, 2130969584};
    public static final int[] buttonAttrs = {2130969115, 2130969387, 2130969505};
    public static final int[] chipAttrs = {2130968828, 2130969205, 2130969380, 2130969393, 2130969458, 2130969580, 2130969587,
            2130969748, 2130969754, 2130969770, 2130969771, 2130969772, 2130969867, 2130969873};
    public static final int[] sliderAttrs = {2130969599, 2130969600, 2130969601, 2130969753, 2130969768};
}
