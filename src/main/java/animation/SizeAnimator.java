/*
 * animateSize builds an integer ValueAnimator from the current width, hands each frame to a
 * ViewResizeListener along with a centre fixed before the start, and stores the animator in the
 * animator field. The interpolator field is shared by every call.
 */
package animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import app.ui.animation.ViewResizeListener;

/**
 * Grows or shrinks a square view to a target size while keeping its centre in place. The monster
 * badge uses it for the badge, its counter and the delete icon; the kind is kept as it is passed.
 */
public final class SizeAnimator {
    public final int kind;
    /** Used by every animateSize; null keeps the animator's default interpolator. */
    public Interpolator interpolator;
    /** The last resize started. */
    public ValueAnimator animator;

    public SizeAnimator(int kind) {
        this.kind = kind;
    }

    /**
     * Animates the view's width and height from its current width to targetSize. A null view
     * returns without creating an animator; the listener, if given, hears the end.
     */
    public final void animateSize(View view, float targetSize, int duration, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        // The centre comes from the size and position before the animation starts. Integer
        // division rounds down: width 201 at x 40 gives 140.
        float centerX = (view.getWidth() / 2) + view.getX();
        float centerY = (view.getHeight() / 2) + view.getY();
        // The cast truncates toward zero, so a target of 48.9 ends at 48; the start is always the
        // width, even for a view whose height differs.
        ValueAnimator resize = ValueAnimator.ofInt(view.getWidth(), (int) targetSize);
        // A zero or negative duration falls back to 500 ms.
        resize.setDuration(duration > 0 ? duration : 500L);
        resize.setInterpolator(this.interpolator);
        // The centre passed here is computed once, before starting, so it does not follow a view
        // that moves during the resize.
        resize.addUpdateListener(new ViewResizeListener(view, centerX, centerY));
        if (listener != null) {
            resize.addListener(listener);
        }
        // This is overwritten on every call, so an earlier resize keeps running but is no longer
        // referenced here.
        this.animator = resize;
        resize.start();
    }
}
