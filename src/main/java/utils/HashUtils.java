/*
 * A class of static helpers that cannot be instantiated. In strokeOffset, value 50 with stroke
 * width 8 and divisor 2 gives 50 - 4 = 46. A divisor of 0 gives an infinite or NaN result.
 */
package utils;

import android.graphics.Paint;

/**
 * Small helpers shared by the app's classes.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /**
     * Moves a coordinate back by a part of the paint's stroke width, so a round cap or ring drawn
     * there stays inside the view; for example divisor 2 takes off half the stroke.
     */
    public static float strokeOffset(float divisor, float value, Paint paint) {
        return value - paint.getStrokeWidth() / divisor;
    }
}
