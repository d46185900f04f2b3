/*
 * When the flight ends, a new ScreenStatus built from view and slot does the reinsertion, acting
 * as the ChoiceListener.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import app.network.monitor.ScreenStatus;
import chooser.ChoiceListener;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserSlot;

/**
 * Kind 0 ends the flight of an app removed from the chooser's chosen slots to the end of the grid:
 * the dragged view and its source slot are handed to the choice listener, which puts the app back
 * into the grid.
 */
public final class DropBackListener extends AnimatorListenerAdapter {
    public final int kind;
    /**
     * These are set after construction and read only when the animation ends, so both must be
     * assigned before then.
     */
    public AppChooserSlot slot;
    public View view;

    public DropBackListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ChoiceListener listener = new ScreenStatus(view, slot);
        listener.onChosen();
    }
}
