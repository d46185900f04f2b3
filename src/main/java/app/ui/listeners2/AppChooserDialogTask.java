/*
 * Callback run once the app chooser's monster view is ready. Both modes first create the
 * activity's shared MonsterDialog if it does not exist yet. Mode 0 then may schedule the hint for
 * later. Any other mode shows the hint dialog at once and logs that the monster was clicked.
 */
package app.ui.listeners2;

import listeners.OnReadyListener;
import app.map2.MonsterPreferences;
import app.speedtest2.PrivacyLinkListener;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import monster.MonsterDialog;

public final class AppChooserDialogTask implements OnReadyListener {

    public final int mode;
    public final AppChooserActivity activity;

    public AppChooserDialogTask(AppChooserActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReady() {
        AppChooserActivity activity = this.activity;
        // Mode 0 never shows the dialog itself. It only posts showMonsterRunnable on the
        // activity's handler.
        switch (mode) {
            case 0:
                // Both branches create the dialog only when it is missing. Whichever callback runs
                // first builds it, and the other reuses it.
                if (activity.monsterDialog == null) {
                    activity.monsterDialog = new MonsterDialog(activity.monsterView);
                }
                // The delayed show is scheduled only while this preference flag is unset. A set
                // flag means no hint is queued.
                if (!MonsterPreferences.getInstance().getPreferenceFlag("pref_monster_dialog_app_chooser")) {
                    // The delay is 2000 ms, so the hint appears two seconds after the view is
                    // ready.
                    activity.handler.postDelayed(activity.showMonsterRunnable, 2000L);
                }
                break;
            default:
                if (activity.monsterDialog == null) {
                    activity.monsterDialog = new MonsterDialog(activity.monsterView);
                }
                (activity.monsterDialog).setPositiveButton(activity.getString(R.string.got_it), new PrivacyLinkListener(2));
                (activity.monsterDialog).show(0, activity.getString(R.string.monster_dialog_appchooser_title), activity.getString(R.string.monster_dialog_appchooser_message));
                app.ui.Analytics.INSTANCE.trackEvent("app_chooser_activity", "clicked_monster", "show_message_app_chooser");
                break;
        }
    }
}
