/*
 * Each frame reads the animator's fraction, not its value, so the animator's own range does not
 * matter. The transition turns that fraction into a colour, and kind picks how the target shows
 * it.
 */
package animators;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;

import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;
import meteor.test.and.grade.internet.connection.speed.customviews.SmoothProgressBar;

import transitions.ColorTransition;

/**
 * Applies a colour transition to a view on each frame of a 0-to-1 animation; kind says what the
 * target is: 1 a Meteor, whose ring and tail take the colour, 2 a SmoothProgressBar, whose progress
 * drawable is tinted with it.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final ColorTransition transition;
    public final int kind;

    public AnimationUpdateListener(Object target, ColorTransition transition, int kind) {
        this.target = target;
        this.transition = transition;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // getAnimatedFraction is the interpolated fraction, so an overshooting interpolator can
        // hand colorAt values outside 0 to 1.
        int color = transition.colorAt(animation.getAnimatedFraction());
        switch (kind) {
            case 1: {
                Meteor meteor = (Meteor) target;
                meteor.color = color;
                meteor.updateShader();
                meteor.invalidate();
                return;
            }
            // Every kind other than 1 takes this branch, so the target must then be a
            // SmoothProgressBar or the cast throws.
            default: {
                SmoothProgressBar bar = (SmoothProgressBar) target;
                // The bar's own colour is already the target; only the drawable follows the frames.
                bar.getProgressDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                bar.invalidate();
            }
        }
    }
}
