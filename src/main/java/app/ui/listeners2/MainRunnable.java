/*
 * Deferred work for MainActivity, with the mode fixed at construction. Mode 0 builds the rating
 * prompt in the shared monster dialog and records when it was asked. Mode 1 starts a test when
 * auto-start applies on tab 0. Any other mode starts the speed test fragment's animation, as
 * posted from the drawer's run-speedtest item.
 */
package app.ui.listeners2;

import android.view.View;

import app.map2.MonsterPreferences;
import app.speedtest2.PrivacyLinkListener;
import app.speedtest2.SpeedTestFragment;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import monster.RatingDialog;

public final class MainRunnable implements Runnable {

    public final int mode;
    public final MainActivity activity;

    public MainRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            // Every mode other than 0 and 1 lands here. A null fragment makes the run a no-op.
            default:
                SpeedTestFragment fragment = mainActivity.speedTestFragment;
                if (fragment != null) {
                    fragment.startTestAnimation();
                }
                break;
            case 1:
                // Both conditions must hold: the static autoStartTest flag, and the speed test tab
                // being the current position.
                if (MainActivity.autoStartTest && mainActivity.currentTab == 0) {
                    mainActivity.speedTestFragment.startTestWhenReady();
                }
                break;
            case 0:
                // Without an existing monster dialog nothing is built and no ask time is saved.
                if (mainActivity.monsterDialog != null) {
                    mainActivity.ratingDialog = new RatingDialog(mainActivity, mainActivity.monsterDialog);
                    (mainActivity.monsterDialog).setNegativeButton(mainActivity.getResources().getString(R.string.not_now), new PrivacyLinkListener(6));
                    (mainActivity.monsterDialog).setPositiveButton(mainActivity.getResources().getString(R.string.rate), new MainClickListener(mainActivity, 0));
                    (mainActivity.monsterDialog).showContent((View) mainActivity.ratingDialog.view, mainActivity.getString(R.string.monster_rate_title), "");
                    // The rate button starts disabled. It is enabled only if other code turns it
                    // back on.
                    View view = mainActivity.monsterDialog.positiveButton;
                    if (view != null) {
                        view.setEnabled(false);
                    }

                    MonsterPreferences prefs = MonsterPreferences.getInstance();
                    long currentTimeMillis = System.currentTimeMillis();
                    prefs.getClass();
                    // The ask time is saved in epoch milliseconds, in the same shared preferences
                    // as the other monster flags.
                    MonsterPreferences.getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", currentTimeMillis).apply();
                }
                break;
        }
    }
}
