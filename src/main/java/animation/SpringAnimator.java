/*
 * This runs once, when the return animation ends, and puts the grid back as it was before the
 * drag.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserSlot;

/**
 * Ends the spring-back of an app dragged out of the chooser's grid and dropped nowhere: once the
 * dragged copy is back over its tile, the copy is hidden and the tile shown again.
 */
public final class SpringAnimator extends AnimatorListenerAdapter {
    public final AppChooserSlot slot;
    public final View view;

    public SpringAnimator(AppChooserSlot slot, View view) {
        this.slot = slot;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // view is the dragged copy and slot.view the original tile; all three steps run in one
        // callback, so no drawn frame shows both or neither.
        view.setVisibility(View.GONE);
        slot.activity.dragging.bind(null);
        slot.view.setVisibility(View.VISIBLE);
    }
}
