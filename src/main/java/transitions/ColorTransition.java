/*
 * Interpolates each ARGB channel separately between the two colours using ArgbEvaluator. Each
 * transition creates one evaluator and reuses it for every colorAt call.
 */
package transitions;

import android.animation.ArgbEvaluator;

/**
 * A colour change from one ARGB colour to another; colorAt gives the colour part way through it.
 */
public final class ColorTransition {
    public final int startColor;
    public final int endColor;
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public ColorTransition(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /** The fraction runs from 0 (startColor) to 1 (endColor). */
    public final int colorAt(float fraction) {
        // For example, a fraction of 0.5 gives the colour halfway between the two on every
        // channel.
        return (Integer) evaluator.evaluate(fraction, startColor, endColor);
    }
}
