/*
 * Robolectric tests that drive the app chooser, the main screen and the app performance pages as
 * one flow. Each test builds real activities, feeds them touches, broadcasts and clicks, then runs
 * the main looper so posted work lands before it asserts. The apps chosen in the chooser and the
 * saved speed tests outlive a single activity, so the main screen later lists what the chooser
 * left in its slots. tearDown resets the database singleton and Koin after every test, so the next
 * test starts from nothing.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.cache.CacheStore;
import app.speedtest2.MonsterDialogHelper;
import app.speedtest2.SpeedTestFragment;
import choice.ChoiceState;
import config.ConfigMode;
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
import org.robolectric.shadows.ShadowLooper;

/** The app chooser's slots and grid, and the rated rows that open the app performance pages. */
@RunWith(RobolectricTestRunner.class)
public class ChosenAppsTest {

    // Koin and the choices' database are process-wide, so each test's are stopped and closed
    @After
    public void tearDown() {
        // Closing alone is not enough: the reference is also cleared, so the companion holds no
        // closed instance for the next test to pick up.
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        // Stopped so that the next test's activities do not find this test's Koin context still
        // running.
        GlobalContext.INSTANCE.stopKoin();
    }

    // A press held on the slot until the drag starts (the chooser times it by the wall clock), then
    // a release above the slots
    private static void dragOut(AppChooserSlot slot) throws InterruptedException {
        // The slot's top-left corner on screen, plus half its size, gives its centre; a slot at
        // (40, 200) that is 100 by 80 is pressed at (90, 240).
        int[] at = new int[2];
        slot.view.getLocationOnScreen(at);
        float x = at[0] + slot.view.getWidth() / 2f;
        float y = at[1] + slot.view.getHeight() / 2f;
        slot.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // This is a real sleep, not looper time; the test relies on 300 ms being long enough for
        // the press to count as held.
        Thread.sleep(300);
        // A first move at the press point lets the drag begin in place, before the second move
        // carries it to (1, 1).
        slot.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        slot.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0));
        // Released at (1, 1), outside every slot, so the app goes back to the grid.
        slot.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Half a second of looper time lets the drop's posted updates finish before the caller
        // asserts.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads the name label of the grid tile at the given child index, in layout order.
     */
    private static String tileName(AppChooserActivity chooser, int index) {
        return ((TextView) chooser.gridLayout.getChildAt(index).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void anAppDraggedOutOfASlotLandsInTheGridEvenAnEmptyOne() throws Exception {
        // setup() runs create, start and resume, so the slots and the grid are filled before the
        // first assertion.
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        // nothing saved yet: the first six apps by name fill the slots, the other two the grid
        assertEquals(2, chooser.gridLayout.getChildCount());
        // Read before the drag, because the drag sets this slot's entry to null.
        ChoiceState first = chooser.chosenApps[0];
        dragOut(chooser.slots[0]);
        assertNull(chooser.chosenApps[0]);
        assertEquals(3, chooser.gridLayout.getChildCount());
        // Index 2 is the new last tile: the two apps already in the grid keep their places and the
        // dragged-out app is added after them.
        assertEquals(first.app.name, tileName(chooser, 2));
        // The floating copy shown during the drag is hidden once it drops.
        assertEquals(View.GONE, chooser.dragging.view.getVisibility());

        // Emptying the grid covers the empty case: the second dragged app must become its only
        // tile, at index 0.
        chooser.gridLayout.removeAllViews();
        ChoiceState second = chooser.chosenApps[1];
        dragOut(chooser.slots[1]);
        assertEquals(1, chooser.gridLayout.getChildCount());
        assertEquals(second.app.name, tileName(chooser, 0));
    }

    @Test
    public void aTappedRowOpensItsAppsPage() throws Exception {
        // the first app by name leaves the slots, so the rows no longer start with it
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class).setup().get();
        dragOut(chooser.slots[0]);
        // Read after slot 0 was emptied, so slot 1 holds the app that should now head the main
        // screen's rows.
        String firstRow = chooser.chosenApps[1].app.name;
        // Back closes the chooser, which keeps the current choice for the main screen.
        chooser.getOnBackPressedDispatcher().onBackPressed();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the tab fragments attach, so speedTestFragment and its app list exist.
        ShadowLooper.idleMainLooper();
        SpeedTestFragment fragment = main.speedTestFragment;
        // the connection is known, then a test finishes and is saved
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Reports the upload's end to the speed-test tab, which shows the results and saves the
        // test.
        new MonsterDialogHelper(fragment, 2).showResult(ConfigMode.UPLOAD_FINISHED, new CacheStore());
        // The save runs off the main thread, so the database is polled in real time until the row
        // is there.
        while (SpeedTestDatabase.getInstance(main).speedTestDao().getLatest() == null) {
            Thread.sleep(10);
        }
        // A second of looper time lets the app list refresh with the saved test before its first
        // row is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The click goes to the row's mainContainer view, not to the row view itself.
        fragment.appList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainContainer).performClick();
        // The recorded intent is handed to a real AppPerformanceActivity, so the page it opens on
        // can be read.
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        AppPerformanceActivity pages = Robolectric.buildActivity(AppPerformanceActivity.class, open).setup().get();
        // The page shown first must belong to the tapped row's app, which is the former second
        // slot.
        assertEquals(firstRow, pages.items.get(pages.getPager().getCurrentItem()).app.name);
    }

    @Test
    public void theAppsPagesOpenWhenNoTestIsSaved() {
        // the chooser keeps the six apps it offers first and the main screen shows them; no test is
        // saved, as once the history was emptied, and a row opens the pages
        Robolectric.buildActivity(AppChooserActivity.class).setup().get().getOnBackPressedDispatcher().onBackPressed();
        // Built and idled so the main screen runs with the kept apps before the pages open; the
        // instance itself is not used.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Opened with no intent extras, as a row would open it when no test is saved.
        AppPerformanceActivity pages = Robolectric.buildActivity(AppPerformanceActivity.class).setup().get();
        // With no saved test there is no last result, yet all six chosen apps still get a page.
        assertNull(pages.lastResult);
        assertEquals(6, pages.items.size());
    }
}
