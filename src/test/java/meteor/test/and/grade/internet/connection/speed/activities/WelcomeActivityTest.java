/*
 * Robolectric test of the first-start path. The welcome screen, started with the launcher intent,
 * enables its button once its config has loaded; on a first start the button leads to the
 * agreement screen, which then opens the main screen, and after that the button goes straight to
 * the main screen. letsGo builds the welcome screen, waits for the button and returns the intent
 * its click starts, and the agreement's preference flag is what lets a second call skip the
 * agreement.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import meteor.test.and.grade.internet.connection.speed.R;

import app.map2.MonsterPreferences;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void stopKoin() {
        // The reference is cleared as well as closed, so the next test gets no closed instance.
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    private static Intent letsGo() throws InterruptedException {
        // The package's launch intent, so the welcome screen starts as it would from the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Up to 100 rounds of a 20 ms real sleep plus looper draining, about 2 s, for the config
        // load to enable the button.
        for (int i = 0; i < 100 && !activity.findViewById(R.id.btLetsGo).isEnabled(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Button letsGo = activity.findViewById(R.id.btLetsGo);
        assertTrue(letsGo.isEnabled());
        // The loading indicator is gone once loading ends.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingConfigProgress).getVisibility());
        letsGo.performClick();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFirstStartGoesThroughTheAgreementToTheMainScreenAndALaterStartStraightThere() throws Exception {
        Intent next = letsGo();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        agreement.findViewById(R.id.buttonAgree).performClick();
        // The agreement is recorded in preferences before the screen finishes.
        assertTrue(MonsterPreferences.getPreferenceFlag("pref_has_user_seen_agreement_activity"));
        assertTrue(agreement.isFinishing());
        Intent main = Shadows.shadowOf(agreement).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // CLEAR_TASK clears the task before the main screen starts, so back from it does not
        // return to the welcome or agreement screens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(4, mainActivity.tabLayout.getTabCount());

        // A second start, with the flag now set, skips the agreement.
        assertEquals(MainActivity.class.getName(), letsGo().getComponent().getClassName());
    }
}
