/*
 * Handles the two buttons of the rating dialog, chosen by type. Type 0 logs an event and opens the
 * app store page for this app's own package. On success it logs that the user rated and stores
 * pref_monster_dialog_rated as true. Any other type only logs a "not now" event with the current
 * star rating.
 */
package monster;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.map2.MonsterPreferences;
import app.ui.Analytics;

public final class RateDialogListener implements View.OnClickListener {
    public final int type;
    public final RatingDialog dialog;

    public RateDialogListener(RatingDialog ratingDialog, int type) {
        this.type = type;
        this.dialog = ratingDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                Analytics analytics = Analytics.INSTANCE;
                RatingDialog ratingDialog = this.dialog;
                analytics.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "go_to_google_play",
                        Integer.valueOf(ratingDialog.rating));
                // The context field is typed Object; here it must hold the Context given to the
                // Android constructor of RatingDialog.
                Context context = (Context) ratingDialog.context;
                Uri parse = Uri.parse("market://details?id=" + context.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                try {
                    context.startActivity(intent);
                    // Runs only if startActivity did not throw, so the rated flag stays unset when
                    // no store app can take the market URI; a toast is shown in that case instead.
                    analytics.trackEvent("monster_rate_view", "monster_dialog_rate", "user_has_rated",
                            Integer.valueOf(ratingDialog.rating));
                    MonsterPreferences.getInstance().getClass();
                    MonsterPreferences.getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).apply();
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
                }
                return;
            }
            default:
                Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "not_now",
                        Integer.valueOf(this.dialog.rating));
                return;
        }
    }
}
