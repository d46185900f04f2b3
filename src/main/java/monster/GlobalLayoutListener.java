/*
 * Registered on a view's tree observer, it runs once on the next layout pass and then unregisters
 * itself. It creates the activity's MonsterAnimationView over the laid-out view if there is none
 * yet, stores it in actionBarController and starts it.
 */
package monster;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.ui.listeners2.BaseDrawerActivity;
import app.widget.MonsterAnimationView;

/**
 * Waits for a view's next layout, so that its size is known, before acting on it. Mode 1 makes
 * the screen's holiday animation over that view and starts it.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final BaseDrawerActivity target;
    public final View view;

    public GlobalLayoutListener(int mode, BaseDrawerActivity target, View view) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        // Removed at once, so later layouts of the same view do not act again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The content view holds the falling items and is also where they start from.
        if (target.actionBarController == null) {
            // Made only once per activity, so a second listener starts the same animation view
            // again instead of stacking new ones.
            target.actionBarController = new MonsterAnimationView((ViewGroup) view, view);
        }
        target.actionBarController.start();
    }
}
