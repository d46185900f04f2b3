/*
 * Handles the ready callback by picking one path from the monster preferences. The path is a
 * one-time welcome dialog, starting a test through the speed test fragment, or a delayed readiness
 * check that may show the badge.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.Handler;


import listeners.OnReadyListener;

import meteor.test.and.grade.internet.connection.speed.R;

import monster.MonsterDialog;

import app.map2.MonsterPreferences;

public final class StartupCallback implements OnReadyListener {
    public final MainActivity activity;

    public StartupCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReady() {

        final Handler handler = activity.handler;

        // The dialog is created lazily and reused on later callbacks. A dialog made before the
        // badge had its views has no pointer and ends the callback here.
        if (activity.monsterDialog == null) {
            activity.monsterDialog = new MonsterDialog(activity.monsterView);
        }

        if (activity.monsterDialog.pointerView == null) {
            return;
        }

        // The welcome flag is written only when the positive button is pressed, so the welcome
        // keeps returning until it is confirmed.
        if (!MonsterPreferences.getInstance().getPreferenceFlag("pref_monster_dialog_welcome")) {

            activity.monsterDialog.setPositiveButton(activity.getString(R.string.got_it), view -> MonsterPreferences.setPreferenceTrue("pref_monster_dialog_welcome"));

            // welcomeShown limits the welcome to one posting per activity even if onReady fires
            // again; the dialog appears 2000 ms later.
            if (!activity.welcomeShown.getAndSet(true)) {
                handler.postDelayed(() -> activity.monsterDialog.show(0, activity.getString(R.string.monster_dialog_welcome_title), activity.getString(R.string.monster_dialog_welcome_message)), 2000);
            }
        } else if (MonsterPreferences.getInstance().isMonsterAndTipsEnabled()) {
            // A test is started only when the fragment exists, no action is pending and the
            // previous test has FINISHED.
            if (activity.speedTestFragment != null && activity.pendingAction == 0 && activity.testState == MainActivity.SpeedTestState.FINISHED) {
                activity.speedTestFragment.startTestWhenReady();
            }
        } else if (!MonsterPreferences.getInstance().isMonsterAndTipsEnabled() && !MonsterPreferences.getInstance().getPreferenceFlag("pref_monster_dialog_run_speedtest")) {
            // With tips off and the run-speedtest flag unset, the badge is shown 500 ms later if
            // the test is still READY.
            handler.postDelayed(new ReadyCheckRunnable(this), 500);
        }
    }
}
