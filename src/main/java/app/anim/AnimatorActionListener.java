/*
 * One listener type serves two dialogs. kind chooses both the branch and the cast of target, so
 * target must match the kind or the cast throws; any other kind does nothing.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

import monster.MonsterDialog;
import monster.RatingDialog;

/**
 * The end of a fade-out in the five-star follow-up of the rating prompt. Kind 11: the stars give
 * way to the store line. Kind 12: the message takes the dialog's pending text and fades back in.
 */
public final class AnimatorActionListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public AnimatorActionListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 11: {
                RatingDialog ratingDialog = (RatingDialog) target;
                ((View) ratingDialog.starsLayout).setVisibility(View.GONE);
                // The store line may be null and is then skipped, while the stars are still
                // hidden.
                TextView storeText = (TextView) ratingDialog.googlePlayText;
                if (storeText != null) {
                    storeText.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 12: {
                MonsterDialog monsterDialog = (MonsterDialog) target;
                TextView messageView = (TextView) monsterDialog.messageView;
                messageView.setText(monsterDialog.pendingMessage);
                // setListener(null) clears this listener from the view's shared property animator,
                // so the end of the fade-in does not run this branch again.
                messageView.animate().setListener(null).alpha(1.0f).setDuration(200L).start();
                break;
            }
        }
    }
}
