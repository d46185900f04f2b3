/*
 * Inflates activity_main under AppTheme in a bare Activity and adds a tab to its TabLayout, so a
 * layout or theme attribute the TabLayout cannot resolve fails here.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.koin.core.context.GlobalContext;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    // Robolectric keeps the classes of one run, so the Koin that each start registers is stopped
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void mainLayoutWithItsTabLayoutInflatesUnderTheAppTheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The theme is set before inflating, since the inflater resolves the layout's attributes
        // from the activity's theme at that moment.
        activity.setTheme(R.style.AppTheme);
        // A null parent gives the root no layout params and attaches it nowhere.
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_main, null);
        TabLayout tabs = root.findViewById(R.id.tabs);
        assertNotNull(tabs);
        tabs.addTab(tabs.newTab().setText(R.string.app_name));
        assertNotNull(tabs.getTabAt(0));
    }
}
