package app.animation;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import menu.MenuCallback;
import menu.MenuModel;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;

import app.map2.MonsterPreferences;
import app.ui.Analytics;
import app.ui.listeners2.MainDialogTask;
import app.ui.listeners2.MainRunnable;

import graphics.EdgeInsets;

import navmenu.ConfigValues;

import tablayout.TabEntry;

import viewcompat.InsetsListener;
import viewcompat.ViewHelper;
import viewcompat.WindowInsetsWrapper;

/**
 * Handles menu selection and window insets for the NavigationView.
 */
public final class NavigationMenuListener implements MenuCallback, InsetsListener {
    public final NavigationView navigationView;

    public NavigationMenuListener(NavigationView navigationView) {
        this.navigationView = navigationView;
    }

    @Override
    public void onMenuModeChange(MenuModel menu) {
    }

    @Override
    public boolean onMenuItemSelected(MenuModel menu, MenuItem menuItem) {
        // With no listener set the selection is reported as not handled.
        ItemSelectedListener selectedListener = this.navigationView.A;
        if (selectedListener != null) {
            MainDialogTask mainDialogTask = (MainDialogTask) selectedListener;
            MainActivity mainActivity = mainDialogTask.activity;
            int itemId = menuItem.getItemId();
            if (itemId == R.id.nav_run_speedtest) {
                Analytics.INSTANCE.trackEvent("main_activity", "MENU_ITEM_RUN_SPEEDTEST");
                TabEntry tab = mainActivity.tabBar.h(0);
                if (tab != null) {
                    TabLayout tabLayout = tab.tabLayout;
                    if (tabLayout == null) {
                        // A tab that exists but is detached is treated as a programming error.
                        throw new IllegalArgumentException("Tab not attached to a TabLayout");
                    }
                    tabLayout.l(tab, true);
                }
                // The delay gives the tab switch 100 ms to take effect before the task runs.
                mainActivity.handler.postDelayed(new MainRunnable(mainActivity, 2), 100L);
            } else if (itemId == R.id.nav_settings) {
                Analytics.INSTANCE.trackEvent("main_activity", "MENU_ITEM_SETTINGS");
                // Request code 3000 is how the settings result is matched on return.
                mainActivity.startActivityForResult(new Intent(mainActivity, SettingsActivity.class), 3000, ActivityOptions.makeCustomAnimation(mainActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
            } else if (itemId == R.id.nav_invite_friend) {
                Analytics.INSTANCE.trackEvent("main_activity", "MENU_ITEM_INVITE_FRIENDS");
                long currentTimeMillis = System.currentTimeMillis();
                MonsterPreferences.getInstance().getClass();
                // Hours since first launch; a missing first-start time of 0 gives hours since the
                // epoch.
                Analytics.INSTANCE.trackEvent("main_activity", "invite_friend", "time_from_first_launch", Integer.valueOf((int) ((currentTimeMillis - MonsterPreferences.getPreferences().getLong("pref_first_start_time", 0L)) / 3600000)));
                String string = mainActivity.getString(R.string.invite_friend_subject);
                String string2 = mainActivity.getString(R.string.invite_friend_message);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", string);
                intent.putExtra("android.intent.extra.TEXT", string2);
                mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getString(R.string.invite_share_dialog_title)));
            } else if (itemId == R.id.nav_message_monster) {
                Analytics.INSTANCE.trackEvent("main_activity", "MENU_ITEM_MESSAGE_MONSTER");
                mainActivity.startActivity(new Intent(mainActivity, MessageMonsterActivity.class), ActivityOptions.makeCustomAnimation(mainActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
            }
            // Every handled id, or an unknown one, is checked, used as the title and closes the
            // drawer.
            menuItem.setChecked(true);
            mainActivity.setTitle(menuItem.getTitle());
            mainActivity.drawer.d(false);
            return true;
        }
        return false;
    }

    @Override
    public WindowInsetsWrapper onApplyInsets(View view, WindowInsetsWrapper insets) {
        NavigationView navigationView = this.navigationView;
        // The rect is created lazily on first insets and reused after that.
        if (navigationView.s == null) {
            navigationView.s = new Rect();
        }
        navigationView.s.set(insets.left(), insets.top(), insets.right(), insets.bottom());
        ConfigValues config = navigationView.z;
        config.getClass();
        int top = insets.top();
        // Top padding is applied only when there is no header and the view is behind the status
        // bar.
        if (config.topPadding != top) {
            config.topPadding = top;
            int paddingTop = (!(config.headerLayout.getChildCount() > 0) && config.behindStatusBar) ? config.topPadding : 0;
            View menuView = config.menuView;
            menuView.setPadding(0, paddingTop, 0, menuView.getPaddingBottom());
        }
        // The bottom inset always becomes the menu's bottom padding.
        config.menuView.setPadding(0, config.menuView.getPaddingTop(), 0, insets.bottom());
        ViewHelper.dispatchInsets(config.headerLayout, insets);
        // Skips drawing when there are no system insets or c is null.
        navigationView.setWillNotDraw(insets.impl.systemInsets().equals(EdgeInsets.NONE) || navigationView.c == null);
        navigationView.postInvalidateOnAnimation();
        // System insets are consumed here, so children do not get them again.
        return insets.impl.consumeSystemInsets();
    }
}
