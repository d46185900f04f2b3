/*
 * Each call builds a fresh AnimatorSet holding two ObjectAnimators, on the x and y properties,
 * played together, and keeps it in animatorSet. animateTo is the short form, with no listener and
 * the shared interpolator.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Moves a view to an absolute x and y, after a delay and over a duration in ms. The monster badge,
 * its popup and the speed-test tab use it; the context and kind are kept as they pass them.
 */
public final class TranslationAnimator {
    public final Context context;
    public final int kind;
    /** Used by animateTo; null keeps the animator's default interpolator. */
    public Interpolator interpolator;
    /** The last move started, so a caller can cancel it while it runs. */
    public AnimatorSet animatorSet;

    public TranslationAnimator(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public final void animateTo(View view, float x, float y, int startDelay, int duration) {
        // The field is read at call time, so changing interpolator affects only moves started
        // afterwards.
        animateToWithListener(view, x, y, startDelay, duration, null, this.interpolator);
    }

    /**
     * The listener hears the end of the whole move; a null interpolator keeps the default one.
     */
    public final void animateToWithListener(View view, float x, float y, int startDelay, int duration,
            Animator.AnimatorListener listener, Interpolator interpolator) {
        AnimatorSet set = new AnimatorSet();
        // Each animator starts from the view's current value of its property and ends at the
        // absolute target.
        set.playTogether(ObjectAnimator.ofFloat(view, "x", x), ObjectAnimator.ofFloat(view, "y", y));
        // The delay and duration are set on the set, so both properties share them; a negative
        // duration makes AnimatorSet.setDuration throw.
        set.setStartDelay(startDelay);
        set.setDuration(duration);
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        }
        if (listener != null) {
            set.addListener(listener);
        }
        // This is replaced on each call; a move already running continues unless it is cancelled
        // through the earlier reference.
        this.animatorSet = set;
        set.start();
    }
}
