/*
 * Drives the whole app under Robolectric from launch to scheduled measurements, with every network
 * peer on 127.0.0.1. Settings reach the SDK as SET_KEY intents that runInSdkService delivers to
 * its service, each waited on with a condition. next picks up the later service intents in the
 * order the app sends them. Screens are drawn into PNGs by write, whose paths png derives from one
 * base name. The main looper is driven by hand, either by idling its clock or by running one task
 * at a time. Progress and results go to standard output.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static app.consent2.SdkManagerTest.runInSdkService;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import coverage.CoverageMapFragment;
import coverage.CoverageSettings;
import coveragetiles.CoverageTileServer;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import app.bridge.IntentFactory;
import app.sdk2.ServiceLocator;
import app.speedtest2.SpeedTestFragment;
import app.speedtest2.SpeedtestStepRunnable;
import app.stub.SdkConfigServer;
import app.task.TaskService;
import app.task.TickJobService;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import measurement.VideoJobsTest;
import model.SpeedTestResult;
import schedule.Schedule;
import task.ScheduledTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: the Application from the manifest, then the launcher activity through to resumed, as
 * a phone's launcher opens the app; a second later the screen is written to target/screen.png.
 * Then on as a new user goes: "Let's go", the agreement (target/screen-agreement.png), agree, and
 * the main screen (target/screen-main.png); then the coverage tab, where the user grants the
 * location (target/screen-coverage.png, and the coverage tile at the map's centre in
 * target/screen-coverage-tile.png); then Start on the speed-test tab, which binds the task service
 * of the SDK's "manual" task. The coverage map's server and the SDK's config endpoint are the
 * stand-ins, started here on 127.0.0.1. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {


    @Test
    public void start() throws Exception {
        // Both servers take port 0, a free port the system picks, and start before any activity is
        // built.
        CoverageTileServer coverage = CoverageTileServer.start(0);
        CoverageSettings.pointAt(coverage);
        // the SDK's config endpoint: the config stand-in, set as the SDK takes its settings
        SdkConfigServer sdkConfig = SdkConfigServer.start(0);
        SdkConfigServer.trustClient();
        Application app = RuntimeEnvironment.getApplication();
        // One bundle serves both settings: EXECUTION_TYPE stays SET_KEY, and only KEY and VALUE
        // are replaced for the second.
        Bundle key = new Bundle();
        key.putString("EXECUTION_TYPE", "SET_KEY");
        key.putString("KEY", "config_endpoint");
        key.putString("VALUE", sdkConfig.configUrl());
        IntentFactory.start(app, key);
        // The intent IntentFactory started is taken from the shadow and handed to runInSdkService
        // with a condition that holds once the endpoint is in the SDK's key-value store.
        runInSdkService(Shadows.shadowOf(app).getNextStartedService(),
                () -> ServiceLocator.getSdkComponent().keyValueStore().getString("config_endpoint", null) != null);
        // and the ping that the ICMP jobs run: the ping stand-in (this machine has no /system/bin/ping)
        key.putString("KEY", "ping_path");
        // Resolved from the working directory, so the test must run from a directory that has
        // stubs beside it; getCanonicalPath removes the "..".
        key.putString("VALUE", new File("../stubs/ping/ping").getCanonicalPath());
        IntentFactory.start(app, key);
        runInSdkService(Shadows.shadowOf(app).getNextStartedService(),
                () -> ServiceLocator.getSdkComponent().keyValueStore().getString("ping_path", null) != null);
        // The activity class comes from the manifest's launcher entry, not a fixed class, so
        // changing the launcher needs no change here.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> activityClass = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // About 1 s of real time in 20 ms steps, each running whatever the main looper was posted
        // meanwhile, before the first screen is drawn.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // An empty suffix writes the base file, target/screen.png by default.
        write(activity, "");

        // as a new user goes on: "Let's go", the agreement, agree, the main screen
        activity.findViewById(R.id.btLetsGo).performClick();
        // Built from the intent the click started, as the system would launch it.
        Activity agreement = Robolectric.buildActivity(AgreementActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        write(agreement, "-agreement");
        agreement.findViewById(R.id.buttonAgree).performClick();
        // the consent reaches the SDK's service (the agreement saves it off the main thread), whose
        // start fetches the config from the stand-in and schedules its tasks (the JobScheduler wake-up)
        runInSdkService(next(app), () -> true); // INITIALISE_SDK
        // Each next call waits for the following service intent; this condition waits until yet
        // another one has been queued.
        runInSdkService(next(app), () -> Shadows.shadowOf(app).peekNextStartedService() != null);
        JobScheduler jobScheduler = app.getSystemService(JobScheduler.class);
        // The third intent counts as handled once the JobScheduler holds the SDK's wake-up job as
        // pending.
        runInSdkService(next(app), () -> jobScheduler.getPendingJob(1122115566) != null);
        System.out.println("SDK consent given: " + ServiceLocator.getSdkComponent().getGdprConsentStore().isGdprConsentGiven()
                + "; config tasks: " + ServiceLocator.getSdkComponent().configRepository().getConfig().getTaskConfig().getTasks());
        System.out.println("SDK tasks scheduled: " + ServiceLocator.getSdkComponent().getTaskStore().getTasks().stream()
                .map(t -> t.getName() + " next at " + t.getSchedule().getScheduleExecutionTime()).collect(java.util.stream.Collectors.toList())
                + "; wake-up job: " + jobScheduler.getPendingJob(1122115566));
        // Built from the intent the agreement started, so any extras it set reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(agreement).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        write(main, "-main");

        // the coverage tab on a device whose fix is at 48.2082,16.3738; the user allows the location
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.2082);
        fix.setLongitude(16.3738);
        fix.setTime(System.currentTimeMillis());
        // Set before the coverage tab opens.
        Shadows.shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        main.tabLayout.getTabAt(2).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Granted in the shadow before the result callback runs, so permission checks made from it
        // pass.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        CoverageMapFragment page = (CoverageMapFragment) main.getSupportFragmentManager().findFragmentByTag("f2");
        // The callback that the permission dialog would trigger is called directly, with both
        // permissions granted.
        page.onRequestPermissionsResult(10, location,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        write(main, "-coverage");
        // the tile of the web-mercator grid under the map's centre, as the map asks its overlay
        LatLng centre = page.map.getCameraPosition().target;
        int zoom = (int) page.map.getCameraPosition().zoom;
        double sin = Math.sin(Math.toRadians(centre.latitude));
        Tile tile = page.map.tileOverlays.get(0).getTileProvider().getTile(
                (int) ((centre.longitude + 180) / 360 * (1 << zoom)),
                (int) ((0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (1 << zoom)), zoom);
        // The tile's bytes are written as the provider returned them, without re-encoding.
        try (OutputStream out = new FileOutputStream(png("-coverage-tile"))) {
            out.write(tile.data);
        }
        coverage.stop();

        // Start on the speed-test tab: the step that Start posts once its animation has begun (the
        // animation's frames never let the looper rest, so they are not run)
        // the service it binds is handed as the system would hand it; the reports reach the tab on
        // its looper, whose tasks run one at a time until the test is saved and the results are sent (at most 90 s)
        Intent manual = IntentFactory.createServiceIntent(app, ScheduledTask.TASK_SERVICE, "manual", Schedule.Companion.getNONE());
        TaskService service = Robolectric.buildService(TaskService.class, manual).create().get();
        // The service is created here and its binder is registered for the TASK_SERVICE component,
        // so bindService receives it directly. With the flag below, onServiceConnected runs inside
        // bindService instead of being posted.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScheduledTask.TASK_SERVICE), service.onBind(manual));
        Shadows.shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        main.tabLayout.getTabAt(0).select();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Found by tag "f0", the fragment of tab 0 selected above, as "f2" was for the coverage
        // tab.
        SpeedTestFragment speedTest = (SpeedTestFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        speedTest.startButton.performClick();
        new SpeedtestStepRunnable(speedTest, 3).run();
        Intent bound = Shadows.shadowOf(app).getNextStartedService();
        System.out.println("Start binds " + bound.getComponent().getClassName() + " for task " + bound.getStringExtra("TASK_DATA"));
        SpeedTestResult saved = null;
        // Runs one main-looper task at a time and checks the database after each. It stops once a
        // test is saved and the server holds at least one result, or after 90 s of real time.
        for (long end = System.currentTimeMillis() + 90_000; (saved == null || sdkConfig.results().isEmpty()) && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            saved = SpeedTestDatabase.getInstance(app).speedTestDao().getLatest();
        }
        // 200 more tasks, so updates posted after the save reach the screen before it is drawn.
        for (int i = 0; i < 200; i++) Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        System.out.println("Saved test: " + saved.name + ", ping " + saved.latency + " ms, download " + saved.downloadSpeed
                + " kbit/s, upload " + saved.uploadSpeed + " kbit/s; results posted: " + sdkConfig.results().size());
        write(main, "-result");

        // the SDK's wake-up job fires: its scheduled tasks, due a second after the start, run in the
        // background (the video's player waits on Robolectric's clock), each posting its jobs' results
        VideoJobsTest.addPassThroughVp8Decoder();
        // Results posted so far, so only those the scheduled tasks add are counted and printed.
        int posted = sdkConfig.results().size();
        // The wake-up job is started directly on a newly created service, with null parameters.
        Robolectric.buildService(TickJobService.class).create().get().onStartJob(null);
        // Waits for two more results, at most 3000 rounds of 20 ms of looper time and 5 ms of
        // sleep: 60 s of clock and 15 s of real time.
        for (int i = 0; i < 3000 && sdkConfig.results().size() < posted + 2; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // Each posted body is JSON with a TASK_NAME and a RESULTS array whose entries carry the
        // job's NAME.
        for (String body : sdkConfig.results().subList(posted, sdkConfig.results().size())) {
            org.json.JSONObject sent = new org.json.JSONObject(body);
            List<String> jobs = new ArrayList<>();
            for (int i = 0; i < sent.getJSONArray("RESULTS").length(); i++) jobs.add(sent.getJSONArray("RESULTS").getJSONObject(i).getString("NAME"));
            System.out.println("Scheduled task " + sent.getString("TASK_NAME") + " ran; results posted: " + jobs);
        }
        sdkConfig.close();
    }

    // The next intent that the app sends the SDK's service, waiting (at most 5 s) for one
    private static Intent next(Application app) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, without consuming the intent, then takes it from the
        // queue.
        for (int i = 0; i < 500 && Shadows.shadowOf(app).peekNextStartedService() == null; i++) Thread.sleep(10);
        return Shadows.shadowOf(app).getNextStartedService();
    }

    /**
     * Draws the activity's whole window, decor included, at its laid-out size into an ARGB_8888
     * bitmap and saves that bitmap as a PNG.
     */
    private static void write(Activity activity, String suffix) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png(suffix))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static File png(String suffix) {
        // The system property start.png overrides the base path, and the suffix goes before its
        // .png: with the default path and "-main", the file is target/screen-main.png.
        File png = new File(System.getProperty("start.png", "target/screen.png").replace(".png", suffix + ".png"))
                .getAbsoluteFile();
        // Parent directories are created, so the first screenshot can be written into a fresh
        // target directory.
        png.getParentFile().mkdirs();
        System.out.println("screen written to " + png);
        return png;
    }
}
