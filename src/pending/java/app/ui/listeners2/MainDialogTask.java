package app.ui.listeners2;

import app.callback.OnReadyListener;
import app.speedtest2.PrivacyLinkListener;
import app.trigger.DialogTrigger;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import monster.MonsterDialog;

/**
 * Shows one hint dialog per mode: 0 history, 1 coverage, 3 pro, and 2 or any unknown mode the map.
 */
public final class MainDialogTask implements OnReadyListener, DialogTrigger {

    public final int mode;
    public final MainActivity activity;

    public MainDialogTask(MainActivity activity, int mode) {
    	this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onReady() {
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                // Each branch reuses an existing dialog and only creates one when none exists yet.
                if (mainActivity.monsterDialog == null) {
                    mainActivity.monsterDialog = new MonsterDialog(mainActivity.monsterView);
                }
                (mainActivity.monsterDialog).setPositiveButton(mainActivity.getString(R.string.got_it), new PrivacyLinkListener(4));
                (mainActivity.monsterDialog).show(0, mainActivity.getString(R.string.monster_dialog_historytab_title), mainActivity.getString(R.string.monster_dialog_historytab_message));
                break;
            case 1:
                if (mainActivity.monsterDialog == null) {
                    mainActivity.monsterDialog = new MonsterDialog(mainActivity.monsterView);
                }
                (mainActivity.monsterDialog).setPositiveButton(mainActivity.getString(R.string.got_it), new PrivacyLinkListener(5));
                (mainActivity.monsterDialog).show(0, mainActivity.getString(R.string.monster_dialog_coveragetab_title), mainActivity.getString(R.string.monster_dialog_coveragetab_message));
                break;
            case 2:
            // Any unknown mode falls into the map hint, so new modes need their own case before
            // this one.
            default:
                if (mainActivity.monsterDialog == null) {
                    mainActivity.monsterDialog = new MonsterDialog(mainActivity.monsterView);
                }
                (mainActivity.monsterDialog).setPositiveButton(mainActivity.getString(R.string.got_it), new PrivacyLinkListener(8));
                (mainActivity.monsterDialog).show(0, mainActivity.getString(R.string.monster_dialog_title_map), mainActivity.getString(R.string.monster_dialog_map_message));
                break;
            case 3:
                if (mainActivity.monsterDialog == null) {
                    mainActivity.monsterDialog = new MonsterDialog(mainActivity.monsterView);
                }
                (mainActivity.monsterDialog).setPositiveButton(mainActivity.getString(R.string.got_it), new PrivacyLinkListener(7));
                (mainActivity.monsterDialog).show(0, mainActivity.getString(R.string.monster_dialog_pro_title), mainActivity.getString(R.string.monster_dialog_pro_message));
                break;
        }
    }
}
