/*
 * Handles star clicks for two screens, chosen by type: 0 targets a RatingDialog, and any other
 * value targets a MessageMonsterActivity. Clicking the star that matches the current rating does
 * nothing. Otherwise the new rating is stored, and stars below it are filled while the rest are
 * emptied; for example, rating 3 fills indices 0 to 2 and empties 3 and 4.
 */
package monster;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import listeners.ActivityHost;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import app.ui.Analytics;

public final class RatingStarListener implements View.OnClickListener {
    public final int type;
    public final Object target;
    /**
     * One-based star value, from 1 to 5, as RatingDialog assigns it.
     */
    public final int rating;

    public RatingStarListener(int rating, int type, Object target) {
        this.type = type;
        this.target = target;
        this.rating = rating;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                RatingDialog ratingDialog = (RatingDialog) this.target;
                int current = ratingDialog.rating;
                int rating = this.rating;
                if (current != rating) {
                    ratingDialog.rating = rating;
                    Context context = (Context) ratingDialog.context;
                    // When the dialog's context is an ActivityHost, it is cast to MainActivity so
                    // its monster dialog's positive button can be enabled once any star is chosen.
                    if (context instanceof ActivityHost) {
                        View submitButton = ((MainActivity) (ActivityHost) context).monsterDialog.positiveButton;
                        if (submitButton != null) {
                            submitButton.setEnabled(true);
                        }
                    }
                    int i = 0;
                    while (true) {
                        ImageButton[] stars = (ImageButton[]) ratingDialog.stars;
                        if (i >= stars.length) {
                            return;
                        }
                        stars[i].setImageResource(i < rating ? R.drawable.star_fill : R.drawable.star_empty);
                        i++;
                    }
                }
                return;
            }
            default: {
                MessageMonsterActivity messageMonsterActivity = (MessageMonsterActivity) this.target;
                int current = messageMonsterActivity.ratingValue;
                int rating = this.rating;
                if (current != rating) {
                    messageMonsterActivity.ratingValue = rating;
                    // Only the activity branch logs the changed rating; the dialog branch logs
                    // nothing.
                    Analytics.INSTANCE.trackEvent("message_monster_activity", "monster_message_rate_value_changed",
                            "rate", Integer.valueOf(rating));
                    int i = 0;
                    while (true) {
                        ImageButton[] imageButtonArr = messageMonsterActivity.ratingStars;
                        if (i >= imageButtonArr.length) {
                            return;
                        }
                        imageButtonArr[i].setImageResource(i < rating ? R.drawable.star_fill : R.drawable.star_empty);
                        i++;
                    }
                }
                return;
            }
        }
    }
}
