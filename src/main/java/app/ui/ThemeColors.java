/*
 * Singleton that loads eleven speed-tier colours from the current theme and serves them through
 * getters. A null or unmatched performance rating maps to the poor colour. Every colour reads 0
 * until init is called, and calling init again with another themed context replaces all eleven
 * values.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

import meteor.test.and.grade.internet.connection.speed.R;

import performance.PerformanceRating;

public enum ThemeColors {
    INSTANCE;

    private int mColorAwesome;
    private int mColorAwesomeText;
    private int mColorOk;
    private int mColorOkText;
    private int mColorPoor;
    private int mColorPoorText;
    private int mColorRocket;
    private int mColorRocketInverted;
    private int mColorRocketText;
    private int mColorVeryGood;
    private int mColorVeryGoodText;

    /**
     * The attribute is resolved through references, and the raw data word is returned. For a
     * colour attribute this is the colour int. For an unresolved attribute, data is whatever the
     * new TypedValue holds.
     */
    public int getAttrColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public int getColorAwesome() {
        return this.mColorAwesome;
    }

    public int getColorAwesomeText() {
        return this.mColorAwesomeText;
    }

    /**
     * A null rating returns the poor colour before the switch runs, since switching on null would
     * throw.
     */
    public int getColorForPerformance(PerformanceRating rating) {
        if (rating == null) {
            return this.mColorPoor;
        }
        switch (rating) {
            case VERY_GOOD:
                return this.mColorVeryGood;
            case AWESOME:
                return this.mColorAwesome;
            case OK:
                return this.mColorOk;
            case ROCKET:
                return this.mColorRocket;
            case POOR:
            default:
                return this.mColorPoor;
        }
    }

    public int getColorOk() {
        return this.mColorOk;
    }

    public int getColorOkText() {
        return this.mColorOkText;
    }

    public int getColorPoor() {
        return this.mColorPoor;
    }

    public int getColorPoorText() {
        return this.mColorPoorText;
    }

    public int getColorRocket() {
        return this.mColorRocket;
    }

    public int getColorRocketInverted() {
        return this.mColorRocketInverted;
    }

    public int getColorRocketText() {
        return this.mColorRocketText;
    }

    public int getColorVeryGood() {
        return this.mColorVeryGood;
    }

    public int getColorVeryGoodText() {
        return this.mColorVeryGoodText;
    }

    @SuppressLint({"ResourceType"})
    public void init(Context context) {
        // Each getColor index must match the position of its attribute in this array. For example,
        // index 5 is speed_rocket_text and index 10 is speed_rocket_inverted. Reordering one
        // without the other swaps colours.
        TypedArray attrs = context.getTheme().obtainStyledAttributes(new int[]{R.attr.speed_rocket, R.attr.speed_awesome, R.attr.speed_very_good, R.attr.speed_ok, R.attr.speed_poor, R.attr.speed_rocket_text, R.attr.speed_awesome_text, R.attr.speed_very_good_text, R.attr.speed_ok_text, R.attr.speed_poor_text, R.attr.speed_rocket_inverted});
        // When the theme does not define an attribute, the fixed fallback colour given here is
        // used instead.
        this.mColorRocket = attrs.getColor(0, Color.WHITE);
        this.mColorAwesome = attrs.getColor(1, Color.YELLOW);
        this.mColorVeryGood = attrs.getColor(2, Color.RED);
        this.mColorOk = attrs.getColor(3, Color.MAGENTA);
        this.mColorPoor = attrs.getColor(4, Color.GRAY);
        this.mColorRocketText = attrs.getColor(5, Color.BLUE);
        this.mColorAwesomeText = attrs.getColor(6, Color.WHITE);
        this.mColorVeryGoodText = attrs.getColor(7, Color.WHITE);
        this.mColorOkText = attrs.getColor(8, Color.WHITE);
        this.mColorPoorText = attrs.getColor(9, Color.GRAY);
        this.mColorRocketInverted = attrs.getColor(10, Color.BLUE);
        // Must run after every read, because the TypedArray cannot be used once recycled.
        attrs.recycle();
    }
}
