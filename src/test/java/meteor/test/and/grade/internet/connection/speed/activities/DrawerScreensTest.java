/*
 * Robolectric tests of two screens that the drawer opens: the settings screen's version line with
 * its hidden id, and the feedback form that hands a message to a mail app. Each test builds its
 * activity on its own, acts through the views, then checks either the views or the intent that the
 * shadow activity records as started. tearDown resets the database singleton and Koin between
 * tests.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @After
    public void tearDown() {
        // The reference is cleared as well as closed, so no later test gets this closed instance
        // from the companion.
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void settingsShowTheVersionAndRevealTheSdkIdOnTheTwelfthTap() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.tvMeteorVersion);
        // the manifest's versionName 1.0 and versionCode 1, then the id's number in 1..100
        assertTrue(version.getText().toString(), version.getText().toString().matches("1\\.0 \\(1\\) \\(\\d+\\)"));

        TextView sdkId = activity.findViewById(R.id.tvDeviceIdTime);
        // The count is checked on both sides of the threshold: eleven taps must leave the id
        // hidden, and the twelfth must reveal it.
        for (int i = 0; i < 11; i++) {
            version.performClick();
        }
        assertEquals(View.GONE, sdkId.getVisibility());
        version.performClick();
        assertEquals(View.VISIBLE, sdkId.getVisibility());
        // The id must be shown with text, not just made visible.
        assertTrue(sdkId.getText().length() > 0);
    }

    @Test
    public void feedbackSendOpensAMailtoChooserWithTheChosenTopic() {
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class).setup().get();
        // a handler for the chooser, so that the screen starts it instead of showing the no-app toast
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        // Registered before the click, so the lookup the send path makes finds a handler.
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);

        ((RadioButton) activity.findViewById(R.id.rbBug)).setChecked(true);
        ((EditText) activity.findViewById(R.id.etFeedback)).setText("The map is empty");
        // The click builds the mail intent from the checked topic and the text typed into the
        // field.
        activity.findViewById(R.id.btSendFeedback).performClick();

        // The started intent is the chooser wrapper; the mail intent itself travels in its
        // EXTRA_INTENT.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is only the bare mailto: scheme, so the recipient is carried in EXTRA_EMAIL,
        // not in the URI.
        assertEquals("mailto:", mail.getDataString());
        // The subject puts the app name before the checked topic, here bug.
        assertEquals("Meteor - bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The map is empty", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
