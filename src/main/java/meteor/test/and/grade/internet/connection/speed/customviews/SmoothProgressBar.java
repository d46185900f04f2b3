/*
 * Tints a progress bar either at once, through a color filter on its progress drawable, or over
 * animationDuration ms by feeding a ColorTransition to an update listener. Both paths return early
 * when the requested color equals color.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import transitions.ColorTransition;

import animators.AnimationUpdateListener;

public class SmoothProgressBar extends ProgressBar
{
    public int animationDuration = 900;
    public int color = 0;

    public SmoothProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void animateColor(int newColor) {
        if (newColor == color)
            return;
        final ColorTransition colorTransition = new ColorTransition(color, newColor);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(animationDuration);
        valueAnimator.addUpdateListener(
				new AnimationUpdateListener(this,colorTransition,2));
        valueAnimator.start();
        // color is set to the target just after the animation starts. A second call therefore
        // transitions from that target, and setColor with the same value returns early.
        color = newColor;
    }

    public void setColor(int newColor)
    {
        if (newColor == color)
            return;
        color = newColor;
        Drawable drawable = getProgressDrawable();
        // mutate() keeps the filter from spreading to other drawables that share this drawable's
        // state.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    public void setColorChangeAnimationDuration(int duration)
    {
        if (duration == animationDuration)
            return;
        animationDuration = duration;
    }
}
