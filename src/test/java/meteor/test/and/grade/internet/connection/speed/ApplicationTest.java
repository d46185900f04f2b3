/*
 * Checks what starting the Application leaves behind: its static instance, night mode off, one
 * MonsterPreferences shared with Koin, the SDK secret in preferences and an AppUpgradedReceiver
 * for package-replaced broadcasts. Robolectric creates the Application before the test runs, so
 * the test only inspects that state.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.BroadcastReceiver;

import androidx.appcompat.app.AppCompatDelegate;

import app.map2.MonsterPreferences;

import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver;

import org.junit.After;
import org.junit.Test;
import org.koin.core.context.GlobalContext;
import org.junit.runner.RunWith;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    // Robolectric keeps the classes of one run, so the Koin that each start registers is stopped
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void startJoinsKoinTheUpgradeReceiverAndTheSdkSecret() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        assertEquals(app, Application.instance);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Equality means Koin hands out the same preferences object that getInstance returns.
        assertEquals(MonsterPreferences.getInstance(), KoinJavaComponent.get(MonsterPreferences.class));

        // the encoded value is stored as given, under the key the SDK reads
        assertTrue(MonsterPreferences.getPreferences().getString("sdk_secret", "").startsWith("nbm0IlzFhD7E"));

        // the upgrade receiver is registered from a background thread
        BroadcastReceiver receiver = null;
        // Polls up to 100 times, 20 ms apart, about 2 s in all, and stops once a receiver is
        // found.
        for (int i = 0; i < 100 && receiver == null; i++) {
            for (BroadcastReceiver r : Shadows.shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED))) {
                if (r instanceof AppUpgradedReceiver) {
                    receiver = r;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(receiver);
    }
}
