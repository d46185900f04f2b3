/*
 * Click handler for MainActivity, with the mode fixed at construction. Mode 0 is the Rate button
 * of the rating prompt. A five-star rating fades the stars and message, swaps the text to thanks
 * and installs yes and not-now buttons. Any lower rating sends the user to MessageMonsterActivity.
 * Every other mode opens the navigation drawer, but only when it is enabled.
 */
package app.ui.listeners2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.widget.LinearLayout;

import app.anim.AnimatorActionListener;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import monster.MonsterDialog;
import monster.RateDialogListener;
import monster.RatingDialog;

public final class MainClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final int mode;

    public MainClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        // Only mode 0 handles rating. Every other value takes the default branch and opens the
        // drawer.
        switch (mode) {
            default:
                // With drawerEnabled false the tap does nothing.
                if (mainActivity.drawerEnabled) {
                    mainActivity.drawerLayout.openDrawer(GravityCompat.START);
                    // Unlocked, so the drawer can also be swiped after opening.
                    mainActivity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                break;
            case 0:
                // Logged even when ratingDialog is null. The rest of the branch is then skipped.
                app.ui.Analytics.INSTANCE.trackEvent("main_activity", "monster_dialog_rate", "rate");
                RatingDialog ratingDialog = mainActivity.ratingDialog;
                if (ratingDialog != null) {
                    MonsterDialog monsterDialog = (MonsterDialog) ratingDialog.popup;
                    Context context = (Context) ratingDialog.context;
                    // The chosen rating goes out as the event value before any branching, so every
                    // rating is recorded.
                    app.ui.Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_value", "rate",
                            ratingDialog.rating);
                    // Only an exact 5 counts as accepted. For example, a 4 goes to the else branch
                    // and opens the feedback screen with RATING_VALUE 4.
                    if (ratingDialog.rating == 5) {
                        monsterDialog.ratingAccepted = true;
                        ((LinearLayout) ratingDialog.starsLayout).animate()
                                .setListener(new AnimatorActionListener(ratingDialog, 11))
                                .alpha(0.0f)
                                .setDuration(200L)
                                .start();
                        String thanksText = context.getString(R.string.thanks);
                        // A null or empty thanks string skips the message swap but still replaces
                        // the buttons below.
                        if (thanksText != null && !thanksText.isEmpty()) {
                            View messageView = monsterDialog.messageView;
                            if (messageView != null) {
                                // The thanks text is stored before the fade starts, so it is
                                // already in place when the 200 ms animation and its mode 12
                                // listener finish.
                                monsterDialog.pendingMessage = thanksText;
                                messageView.animate()
                                        .setListener(new AnimatorActionListener(monsterDialog, 12))
                                        .alpha(0.0f)
                                        .setDuration(200L)
                                        .start();
                            }
                        }

                        // Both buttons are replaced. RateDialogListener mode 0 handles yes and
                        // mode 1 handles not now, both sharing the same rating dialog.
                        monsterDialog.setPositiveButton(context.getString(R.string.yes), new RateDialogListener(ratingDialog, 0));
                        monsterDialog.setNegativeButton(context.getString(R.string.not_now), new RateDialogListener(ratingDialog, 1));
                    } else {
                        Intent intent = new Intent(context, MessageMonsterActivity.class);
                        // The rating, from 0 up to 4 on this path, is passed on so the feedback
                        // screen knows the score.
                        intent.putExtra("RATING_VALUE", ratingDialog.rating);
                        context.startActivity(intent);
                    }
                }
                break;
        }
    }
}
