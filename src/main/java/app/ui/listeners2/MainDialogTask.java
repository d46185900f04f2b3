/*
 * Serves MainActivity in two roles. As an OnReadyListener it shows one hint in the shared monster
 * dialog, chosen by the mode. As the navigation drawer's listener it starts actions for menu
 * items. Each hint branch creates the activity's MonsterDialog only when missing, sets a got-it
 * button with its own PrivacyLinkListener id, and shows a title and message. The drawer callback
 * runs the matching action, then always marks the item checked, sets the title and closes the
 * drawers.
 */
package app.ui.listeners2;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import app.map2.MonsterPreferences;
import app.speedtest2.PrivacyLinkListener;
import app.ui.Analytics;
import listeners.OnReadyListener;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import monster.MonsterDialog;

/**
 * Shows one hint dialog per mode: 0 history, 1 coverage, 3 pro, and 2 or any unknown mode the map.
 * Mode 2 is also the drawer's item-selected listener (onNavigationItemSelected).
 */
public final class MainDialogTask implements OnReadyListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * The mode picks the hint in onReady. It does not affect onNavigationItemSelected.
     */
    public final int mode;
    public final MainActivity activity;

    public MainDialogTask(MainActivity activity, int mode) {
    	this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onReady() {
        MainActivity mainActivity = this.activity;
        // The branches share one shape and differ only in strings and listener id: 4 for history,
        // 5 for coverage, 8 for map and 7 for pro.
        switch (mode) {
            case 0:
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
            // Mode 2 and any unmatched mode share this branch, so for example mode 9 shows the map
            // hint.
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

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        MainActivity mainActivity = this.activity;
        // Only four item ids start an action. Any other id still reaches the common steps at the
        // end.
        int itemId = menuItem.getItemId();
        if (itemId == R.id.nav_run_speedtest) {
            Analytics.INSTANCE.trackEvent("main_activity", "MENU_ITEM_RUN_SPEEDTEST");
            // Tab 0 is selected with its change callbacks. A missing tab is skipped, but the
            // delayed start below is still posted.
            TabLayout.Tab tab = mainActivity.tabLayout.getTabAt(0);
            if (tab != null) {
                TabLayout tabLayout = tab.parent;
                if (tabLayout == null) {
                    // A tab that exists but has no parent is treated as a hard error, not silently
                    // skipped.
                    throw new IllegalArgumentException("Tab not attached to a TabLayout");
                }
                tabLayout.selectTab(tab, true);
            }
            // MainRunnable mode 2 takes its default branch, which starts the test animation on
            // speedTestFragment if one exists. The 100 ms delay lets the tab switch happen first.
            mainActivity.handler.postDelayed(new MainRunnable(mainActivity, 2), 100L);
        } else if (itemId == R.id.nav_settings) {
            Analytics.INSTANCE.trackEvent("main_activity", "MENU_ITEM_SETTINGS");
            // SettingsActivity is started for a result with request code 3000 and the same slide
            // animation used elsewhere.
            mainActivity.startActivityForResult(new Intent(mainActivity, SettingsActivity.class), 3000, ActivityOptions.makeCustomAnimation(mainActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
        } else if (itemId == R.id.nav_invite_friend) {
            Analytics.INSTANCE.trackEvent("main_activity", "MENU_ITEM_INVITE_FRIENDS");
            long currentTimeMillis = System.currentTimeMillis();
            MonsterPreferences.getInstance().getClass();
            // Hours since first start are found by integer division of milliseconds by 3,600,000.
            // For example, a 5,400,000 ms gap gives 1. If the preference is missing it defaults to
            // 0, so the value counts from the epoch.
            Analytics.INSTANCE.trackEvent("main_activity", "invite_friend", "time_from_first_launch", Integer.valueOf((int) ((currentTimeMillis - MonsterPreferences.getPreferences().getLong("pref_first_start_time", 0L)) / 3600000)));
            String subject = mainActivity.getString(R.string.invite_friend_subject);
            String message = mainActivity.getString(R.string.invite_friend_message);
            // A plain-text ACTION_SEND goes through a chooser, so the user picks the sharing app.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getString(R.string.invite_share_dialog_title)));
        } else if (itemId == R.id.nav_message_monster) {
            Analytics.INSTANCE.trackEvent("main_activity", "MENU_ITEM_MESSAGE_MONSTER");
            mainActivity.startActivity(new Intent(mainActivity, MessageMonsterActivity.class), ActivityOptions.makeCustomAnimation(mainActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
        }
        // These steps run for every selection, unknown ids included. The method always returns
        // true, which marks the item as handled.
        menuItem.setChecked(true);
        mainActivity.setTitle(menuItem.getTitle());
        mainActivity.drawerLayout.closeDrawers();
        return true;
    }
}
