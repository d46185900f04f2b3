/*
 * Drives the speed-test tab of MainActivity under Robolectric. Each test builds the activity with
 * location granted and data collection enabled, then feeds reports to the tab, either through the
 * speed-test manager's result listener or through a JobResultListenerBinder as the SDK's service
 * would. It checks what comes out: the gauges, the action-bar title, the buttons, the saved
 * history row, and the dialog, toast and intents the tab produces. History rows are written and
 * read through SpeedTestDao on the process-wide database instance.
 */
package app.speedtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.cache.CacheStore;
import app.consent2.SdkManager;
import app.map2.MonsterPreferences;
import app.runner.ResultListener;
import config.ConfigMode;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import model.SpeedTestResult;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import speedtest.db.SpeedTestDao;
import speedtest.service.JobResultListenerBinder;

/**
 * The speed-test tab from the SDK's reports on. Once a test has started, its meteors and progress
 * bar draw frames for ever, so the looper is not run then: the steps the tab posts are run here.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestScreenTest {

    // Koin and the history's database are process-wide, so each test's are stopped and closed; so
    // is the error flag, which a failed job sets on the phase itself
    @After
    public void tearDown() {
        SpeedTestDatabase database = SpeedTestDatabase.Companion.getInstance();
        if (database != null) {
            database.close();
            SpeedTestDatabase.Companion.setInstance(null);
        }
        GlobalContext.INSTANCE.stopKoin();
        for (ConfigMode mode : ConfigMode.values()) mode.setError(false);
    }

    /**
     * Grants both location permissions before the activity is built, enables data collection
     * through the Koin-provided SdkManager, and idles the main looper once so that the work posted
     * during setup has run before a test clicks anything.
     */
    private static MainActivity main() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // agree: the consent reaches the SDK, whose parts the start reads
        ((SdkManager) KoinJavaComponent.get(SdkManager.class)).enableDataCollection();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Reads the history through the shared database instance for the application context, which
     * tearDown closes.
     */
    private static SpeedTestDao dao() {
        return SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).speedTestDao();
    }

    @Test
    public void theReportsEndInTheResultCardAndTheSavedTest() throws Exception {
        // the apps to rate: the chooser keeps the six it offers first
        Robolectric.buildActivity(AppChooserActivity.class).setup().get().getOnBackPressedDispatcher().onBackPressed();
        MainActivity activity = main();
        SpeedTestFragment fragment = activity.speedTestFragment;
        // the connection the tab shows, which names the test
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling lets the connectivity broadcast reach the tab and update its text before the text
        // is read.
        ShadowLooper.idleMainLooper();
        String connection = fragment.connectionTypeText.getText().toString();
        // The text must be non-empty here because the saved row's name is compared with it at the
        // end.
        assertTrue(!connection.isEmpty());
        fragment.startButton.performClick();
        // the step Start posts once the card has slid in
        new SpeedtestStepRunnable(fragment, 3).run();

        // the reports in the order the SDK's result listener gives them
        ResultListener listener = fragment.getSpeedTestManager().getListener();
        // Ping is reported twice, first with an empty store and then with latency 23, and the
        // gauge is checked only after the second report.
        listener.showResult(ConfigMode.PING_RUNNING, new CacheStore());
        CacheStore store = new CacheStore();
        store.setLatency(23);
        listener.showResult(ConfigMode.PING_RUNNING, store);
        // Runs the step the tab posts for the gauge by hand, since the looper is left alone while
        // a test is running. The value is checked after it.
        fragment.timeoutRunnable.run();
        assertEquals("23", fragment.pingCircle.valueText);
        // 48500 in the store shows as "48.5", and 9200 below shows as "9.2", so the stored figure
        // and the shown one differ by a factor of 1000.
        store.setDownloadSpeed(48500);
        listener.showResult(ConfigMode.DOWNLOAD_PREPARING, store);
        // The preparing report already switches the title to the download phase, before any
        // download figure is shown.
        assertEquals(activity.getString(R.string.testing_download), activity.getSupportActionBar().getTitle());
        listener.showResult(ConfigMode.DOWNLOAD_RUNNING, store);
        fragment.timeoutRunnable.run();
        assertEquals("48.5", fragment.downloadCircle.valueText);
        store.setUploadSpeed(9200);
        listener.showResult(ConfigMode.UPLOAD_RUNNING, store);
        assertEquals(activity.getString(R.string.testing_upload), activity.getSupportActionBar().getTitle());
        // The results title is checked only after both UPLOAD_FINISHED and COMPLETED have been
        // reported.
        listener.showResult(ConfigMode.UPLOAD_FINISHED, store);
        listener.showResult(ConfigMode.COMPLETED, store);

        // the result card: its three figures, the rows rating them, its buttons
        assertEquals(activity.getString(R.string.speed_test_results), activity.getSupportActionBar().getTitle());
        assertEquals("23", fragment.pingCircle.valueText);
        assertEquals("48.5", fragment.downloadCircle.valueText);
        assertEquals("9.2", fragment.uploadCircle.valueText);
        // The app list switches to its rating view using the same store, so its upload speed is
        // the raw 9200, not the shown 9.2.
        assertTrue(fragment.appAdapter.showPerformance);
        assertEquals(9200, fragment.appAdapter.performance.uploadSpeed);
        assertTrue(fragment.restartButton.isEnabled() && fragment.shareButton.isEnabled());

        // saved once, with the apps it rated
        SpeedTestResult saved = null;
        // Polls at most 200 times with a 10 ms sleep each, about 2 s, because the row may be
        // written asynchronously. The loop ends on the first non-null read.
        for (int i = 0; i < 200 && saved == null; i++) {
            saved = dao().getLatest();
            Thread.sleep(10);
        }
        assertNotNull(saved);
        // Since 0 covers every row, a size of 1 shows that the reports above saved exactly one
        // test.
        assertEquals(1, dao().getSpeedTestsSince(0).size());
        assertEquals(23, saved.latency);
        assertEquals(48500, saved.downloadSpeed);
        assertEquals(9200, saved.uploadSpeed);
        // The saved name is the connection text read before Start was clicked.
        assertEquals(connection, saved.name);
        // The app performance is stored as JSON, and its apps array holds one entry for each app
        // the chooser kept at the top of this test.
        assertEquals(6, new JSONObject(saved.appPerformance).getJSONArray("apps").length());
    }

    @Test
    public void fiveTestsWithinTheHourWarnOnAMobileConnectionOnly() {
        // Five rows stamped now, all within the hour, are inserted before the activity exists, so
        // the count is already there when Start is clicked.
        for (int i = 0; i < 5; i++) {
            SpeedTestResult result = new SpeedTestResult();
            result.name = "Home";
            result.time = System.currentTimeMillis();
            dao().insertSpeedTest(result);
        }
        MainActivity activity = main();
        SpeedTestFragment fragment = activity.speedTestFragment;
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // TYPE_MOBILE is present but DISCONNECTED, so the tab sees no mobile connection despite
        // the five recent tests.
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        fragment.startButton.performClick();
        // with no mobile connection up the test starts
        assertEquals(View.GONE, fragment.startButton.getVisibility());

        // The same network is now CONNECTED. The restart button is enabled by hand, and the start
        // animation is called directly.
        Shadows.shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        fragment.restartButton.setEnabled(true);
        fragment.startTestAnimation();
        // getLatestDialog returns the most recently shown dialog. The cast fails the test if the
        // tab showed something other than an AlertDialog.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.data_usage_title),
                ((TextView) warning.findViewById(R.id.alertTitle)).getText().toString());
        // the warning stops the start
        assertTrue(fragment.restartButton.isEnabled());
        ((CheckBox) warning.findViewById(R.id.cbDontShowAgain)).setChecked(true);
        // The don't-show-again box is ticked, so confirming stores the flag in MonsterPreferences
        // under the key checked below.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(MonsterPreferences.getPreferenceFlag("pref_monster_dialog_data_usage"));
    }

    @Test
    public void aFailedJobFadesItsPhaseAndAFailedUploadSaysSo() {
        MainActivity activity = main();
        SpeedTestFragment fragment = activity.speedTestFragment;
        ResultListener listener = fragment.getSpeedTestManager().getListener();
        // The meteor is made fully opaque first, so that a fade to 0 can be seen.
        fragment.pingMeteor.setAlpha(1f);
        // The error flag is set before the report, so the report arrives for a phase that has
        // already failed.
        ConfigMode.PING_RUNNING.setError(true);
        listener.showResult(ConfigMode.PING_RUNNING, new CacheStore());
        // 500 ms of main-looper time lets the fade's posted frames run to the end, and alpha is
        // then compared exactly with 0.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0f, fragment.pingMeteor.getAlpha(), 0f);

        // A failure in the upload's preparing phase shows the upload-failed toast, which is read
        // straight after the call without idling.
        ConfigMode.UPLOAD_PREPARING.setError(true);
        listener.showResult(ConfigMode.UPLOAD_PREPARING, new CacheStore());
        assertEquals(activity.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhaseThatFailedInOneTestIsNotFadedInTheNext() {
        MainActivity activity = main();
        SpeedTestFragment fragment = activity.speedTestFragment;
        // the result listener that the SDK's test service is handed: the ping fails
        JobResultListenerBinder sdk = new JobResultListenerBinder(fragment.getSpeedTestManager().getDataSource().getPreferenceHelper());
        // Ping start, its latency result and then the job's failure arrive in that order, so the
        // failure comes after a result and the meteor still fades.
        sdk.onPingStarted("manual", 0);
        sdk.onJobResult(0, "LATENCY", "{\"LATENCY\":23}");
        sdk.onJobFailed("manual", 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0f, fragment.pingMeteor.getAlpha(), 0f);

        // the next test's ping
        fragment.pingMeteor.setAlpha(1f);
        // A fresh ping start must clear the earlier failure. If the flag stuck, the same 500 ms
        // idle would fade the meteor again and alpha would read 0.
        sdk.onPingStarted("manual", 0);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1f, fragment.pingMeteor.getAlpha(), 0f);
    }

    @Test
    public void shareSendsTheCardAsAPngAndAChosenAppsResultStartsATest() throws Exception {
        MainActivity activity = main();
        SpeedTestFragment fragment = activity.speedTestFragment;
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Only a download figure is set, and the card is reached through UPLOAD_FINISHED alone,
        // without the earlier phases.
        CacheStore store = new CacheStore();
        store.setDownloadSpeed(48500);
        fragment.getSpeedTestManager().getListener().showResult(ConfigMode.UPLOAD_FINISHED, store);
        // One second of looper time lets the card's posted work finish before Share is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        fragment.shareButton.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Share starts a chooser, and the send intent itself is carried in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PNG is served through a FileProvider whose authority is the package name plus
        // ".fileprovider". The file is found under the cache's share folder by the URI's last path
        // segment.
        assertEquals(activity.getPackageName() + ".fileprovider", png.getAuthority());
        File file = new File(activity.getCacheDir(), "share/" + png.getLastPathSegment());
        // decodeFile returns null for a file that is not a readable image, so the width check then
        // fails the test with an exception.
        assertTrue(BitmapFactory.decodeFile(file.getPath()).getWidth() > 0);

        // The button is enabled by hand, so the click reaches its handler whatever state the card
        // left it in.
        fragment.addMoreButton.setEnabled(true);
        fragment.addMoreButton.performClick();
        ShadowActivity.IntentForResult choose = shadow.getNextStartedActivityForResult();
        assertEquals(AppChooserActivity.class.getName(), choose.intent.getComponent().getClassName());
        // The result is fed back with the request code the chooser was started with, and the start
        // button hiding shows that a test started.
        fragment.onActivityResult(choose.requestCode, 2, null);
        assertEquals(View.GONE, fragment.startButton.getVisibility());
    }
}
