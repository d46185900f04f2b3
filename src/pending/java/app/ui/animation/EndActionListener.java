/*
 * Runs an Action once an animation ends, after the adapter's own handling. Type 0 calls the
 * callback without a null check, so it needs a non-null callback. Every other type silently skips
 * the call when the callback is null.
 */
package app.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import callback.Action;

public final class EndActionListener extends AnimatorListenerAdapter {
    public final int actionType;
    public final Action endCallback;

    public EndActionListener(Action endCallback, int actionType) {
        this.actionType = actionType;
        this.endCallback = endCallback;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.actionType) {
            case 0:
                super.onAnimationEnd(animator);
                this.endCallback.invoke();
                return;
            default:
                super.onAnimationEnd(animator);
                Action callback = this.endCallback;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
        }
    }
}
