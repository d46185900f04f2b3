/*
 * Robolectric tests of the main screen: its four tabs, the navigation drawer and the screens its
 * entries start, the hint badge and its dialogs, the connectivity receiver, and the rating prompt
 * after a finished test. startMain builds and resumes MainActivity and drains posted work, and
 * slideDrawer steps the drawer's slide frame by frame. Which hints were seen and the rating state
 * live in MonsterPreferences, which some tests set before the activity starts. tearDown resets the
 * database singleton and Koin after each test, because every test builds its own activity.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import app.cache.CacheStore;
import app.map.MapFragment;
import app.map2.MonsterPreferences;
import app.speedtest2.HistoryFragment;
import app.speedtest2.MonsterDialogHelper;
import app.speedtest2.SpeedTestFragment;
import config.ConfigMode;
import coverage.CoverageMapFragment;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Koin and the history's database are process-wide, so each test's are stopped and closed
    @After
    public void tearDown() {
        // The reference is cleared after closing, so the companion never hands a closed database
        // to the next test.
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    private static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work the activity posted during setup, so the tab pages exist before a test looks
        // them up.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    // The drawer slides over frames, which this runs
    private static void slideDrawer(MainActivity activity) {
        // Forty 16 ms frames give 640 ms of looper time; computeScroll after each one moves the
        // drawer a step toward its open or closed end.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            activity.drawerLayout.computeScroll();
        }
    }

    @Test
    public void eachTabShowsItsScreen() {
        MainActivity activity = startMain();
        assertEquals(4, activity.tabLayout.getTabCount());
        assertEquals(activity.getString(R.string.history), activity.tabLayout.getTabAt(3).getText());
        Class<?>[] pages = {SpeedTestFragment.class, MapFragment.class, CoverageMapFragment.class, HistoryFragment.class};
        // Each page is known by one view its layout must contain, paired by index with the
        // fragment class above it.
        int[] roots = {R.id.btStartTest, R.id.mapContainerLayout, R.id.locateMeButton, R.id.recyclerViewHistory};
        for (int i = 0; i < 4; i++) {
            activity.tabLayout.getTabAt(i).select();
            ShadowLooper.idleMainLooper();
            assertEquals(i, activity.currentTab);
            assertEquals(i, activity.viewPager.getCurrentItem());
            // Each page fragment is tagged "f" plus its position, so tag f2 is the coverage page.
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + i);
            assertTrue(pages[i].isInstance(page));
            // requireView throws if the page has no view yet, so this also checks that the page
            // made its view, not only that it was added.
            assertNotNull(page.requireView().findViewById(roots[i]));
        }
    }

    @Test
    public void theDrawerOpensFromTheMenuIconAndItsEntriesOpenTheirScreens() {
        MainActivity activity = startMain();
        // The toggle's listener is called directly, as a tap on the toolbar's menu icon would call
        // it.
        activity.drawerToggle.getToolbarNavigationClickListener().onClick(activity.toolbar);
        slideDrawer(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        ShadowActivity shadow = Shadows.shadowOf(activity);
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // Settings is started for a result with request code 3000, so it is read through
        // getNextStartedActivityForResult and not getNextStartedActivity.
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(3000, settings.requestCode);
        // an entry closes the drawer
        slideDrawer(activity);
        assertTrue(!activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Building SettingsActivity from the recorded intent checks that the intent starts a
        // working screen.
        assertNotNull(Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get()
                .findViewById(R.id.toolbarSettingsActivity));

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_message_monster, 0);
        // The started intents are taken from a queue in order, so each entry's intent is read
        // right after its action.
        Intent message = shadow.getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), message.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MessageMonsterActivity.class, message).setup().get()
                .findViewById(R.id.btSendFeedback));

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_invite_friend, 0);
        Intent chooser = shadow.getNextStartedActivity();
        // The invite goes through a chooser that wraps an ACTION_SEND intent carrying the invite
        // message.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(activity.getString(R.string.invite_friend_message), invite.getStringExtra(Intent.EXTRA_TEXT));

        // Switching to history first is what makes the check count: the entry must move the pager
        // back to tab 0.
        activity.tabLayout.getTabAt(3).select();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_run_speedtest, 0);
        // the test itself starts 100 ms later, on the speed-test tab
        assertEquals(0, activity.currentTab);
    }

    @Test
    public void aTapOnTheBadgeShowsTheHintOfTheCurrentTab() {
        // Marked as seen before the activity starts, so the welcome hint does not come first.
        MonsterPreferences.setPreferenceTrue("pref_monster_dialog_welcome");
        MainActivity activity = startMain();
        // Indexed by tab; index 0 is null because the speed-test tab is checked on its own after
        // the loop.
        String[] titles = {null, activity.getString(R.string.monster_dialog_title_map),
                activity.getString(R.string.monster_dialog_coveragetab_title),
                activity.getString(R.string.monster_dialog_historytab_title)};
        String[] seen = {null, "pref_monster_dialog_dashboard", "pref_monster_dialog_coverage", "pref_monster_dialog_history"};
        for (int i = 1; i < 4; i++) {
            activity.tabLayout.getTabAt(i).select();
            // A second of looper time covers the work the tab switch posts before the badge is
            // read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // the badge shows on a tab whose hint is unseen
            assertEquals(View.VISIBLE, activity.monsterView.badgeLayout.getVisibility());
            // The listener is called directly, as a tap on the badge would call it.
            activity.monsterView.listener.onMonsterClicked();
            ShadowLooper.idleMainLooper();
            AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(hint.isShowing());
            assertEquals(titles[i], ((TextView) hint.findViewById(R.id.alertTitle)).getText().toString());
            // The positive button records the hint as seen under that tab's own key in the seen
            // array.
            hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(MonsterPreferences.getPreferenceFlag(seen[i]));
        }
        // the speed-test tab's hint while its start button shows
        activity.tabLayout.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        activity.monsterView.listener.onMonsterClicked();
        ShadowLooper.idleMainLooper();
        // For the speed-test tab only the title is compared; no seen key is checked.
        assertEquals(activity.getString(R.string.monster_dialog_title_speedtest),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void theConnectivityReceiverFollowsTheConnectionWhileResumedOnly() {
        // The controller is kept so the activity can be paused through its lifecycle later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection.
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.ConnectionState.DISCONNECTED, activity.connectionState);

        // A connected Wi-Fi network, with subtype 0 and marked available.
        Shadows.shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.ConnectionState.CONNECTED, activity.connectionState);

        // unregistered in onPause
        controller.pause();
        Shadows.shadowOf(manager).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // The state stays CONNECTED: the broadcast reaches no receiver after the pause, so the
        // state keeps the last value it got while resumed.
        assertEquals(MainActivity.ConnectionState.CONNECTED, activity.connectionState);
    }

    @Test
    public void aFinishedTestAsksForARatingByItsRuleAndRateWaitsForAStar() {
        // Marked as seen so the welcome hint does not take the place of the rating prompt.
        MonsterPreferences.setPreferenceTrue("pref_monster_dialog_welcome");
        MainActivity activity = startMain();
        SpeedTestFragment fragment = activity.speedTestFragment;
        // the test's last phase reaches the tab as the SDK reports it; the prompt follows the results
        new MonsterDialogHelper(fragment, 2).showResult(ConfigMode.UPLOAD_FINISHED, new CacheStore());
        // Three seconds of looper time let the results show and the delayed prompt appear.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.monster_rate_title),
                ((TextView) prompt.findViewById(R.id.alertTitle)).getText().toString());
        Button rate = prompt.getButton(AlertDialog.BUTTON_POSITIVE);
        // The rate button starts disabled and is enabled only once a star is picked.
        assertFalse(rate.isEnabled());
        prompt.findViewById(R.id.ratingStar3).performClick();
        assertTrue(rate.isEnabled());
        rate.performClick();
        // Rating starts another screen with the picked star count under RATING_VALUE; the 0 is
        // only the default if the extra were absent.
        assertEquals(3, Shadows.shadowOf(activity).getNextStartedActivity().getIntExtra("RATING_VALUE", 0));

        // asked just now, then a week later but rated: neither finished test asks again
        int shown = ShadowDialog.getShownDialogs().size();
        // First repeat: the prompt was asked moments ago, so the rule does not ask again.
        fragment.showTestResults();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Second repeat: the asked time is 8 × 86,400,000 ms back, eight days, more than a week,
        // yet the rated flag set to true still holds the prompt back.
        MonsterPreferences.getPreferences().edit().putBoolean("pref_monster_dialog_rated", true)
                .putLong("pref_monster_dialog_rate_asked_time", System.currentTimeMillis() - 8 * 86400000L).apply();
        fragment.showTestResults();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
