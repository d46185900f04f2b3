/*
 * Callback run when the app performance screen is ready, with the mode fixed at construction. Mode
 * 0 builds and shows the general info dialog at once. Any other mode only schedules the activity's
 * pending runnable, and only while a preference flag is unset.
 */
package app.ui.listeners2;

import listeners.OnReadyListener;
import app.map2.MonsterPreferences;
import app.speedtest2.PrivacyLinkListener;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import monster.MonsterDialog;

public final class AppPerformanceDialogTask implements OnReadyListener {

    public final int mode;
    public final AppPerformanceActivity activity;

    public AppPerformanceDialogTask(AppPerformanceActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReady() {
        AppPerformanceActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Mode 0 always creates a new dialog over tutorialOverlay. Any dialog held earlier
                // in generalInfoDialog is replaced, not reused.
                activity.generalInfoDialog = new MonsterDialog(activity.tutorialOverlay);
                (activity).generalInfoDialog.setPositiveButton(activity.getString(R.string.got_it), new PrivacyLinkListener(3));
                (activity).generalInfoDialog.show(0, activity.getString(R.string.monster_dialog_appperformance_title), activity.getString(R.string.monster_dialog_appperformance_message));
                break;
            default:
                // No runnable is posted once the flag is set. When the flag is unset,
                // pendingRunnable runs 2000 ms later on the activity's handler.
                if (!MonsterPreferences.getInstance().getPreferenceFlag("pref_monster_dialog_app_performance")) {
                    activity.handler.postDelayed(activity.pendingRunnable, 2000L);
                }
                break;
        }
    }
}
