/*
 * Bundles one of several small jobs into a Runnable: an int picks the job, and four Object slots
 * carry its arguments, which run casts to the types that job expects. Job 1 applies a speed-test
 * state change to the speed-test fragment. It builds a result from a cached record, labels it with
 * the current connection, moves the on-screen meteors, labels and progress bar to the phase the
 * state's ordinal selects, and saves the result once when the upload or the whole test ends. Job 2
 * installs a window callback and waits for the next draw. Job 3 draws a view onto a canvas and
 * releases a latch on every path.
 */
package app.storage;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import app.cache.CacheStore;
import app.measurement.ProgressUpdater;
import app.network.ConnectionLabels;

import config.ConfigMode;

import speedtest.db.SpeedTestDao;

import app.speedtest2.MonsterDialogHelper;
import app.speedtest2.SpeedTestFragment;
import app.speedtest2.SpeedtestStepRunnable;

import model.SpeedTestResult;

import io.sentry.ILogger;
import io.sentry.SentryLevel;
import io.sentry.android.core.BuildInfoProvider;
import io.sentry.android.core.internal.util.FirstDrawDoneListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import network.TagInfo;

import app.ui.AppUtils;

import app.util.Logger2;

import app.ui.listeners2.SyncTaskRecord;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the job in run; any value other than 1, 2 or 3 makes run return without touching the
     * other fields.
     */
    public final int type;
    /**
     * The four slots below hold the job's arguments and are cast only in run, so an object of the
     * wrong type for the job fails there with ClassCastException, not at construction.
     */
    public final Object owner;
    public final Object payload;
    public final Object listener;
    public final Object result;

    /**
     * Stores the slots without checks; a null only surfaces when run dereferences it.
     */
    public TaskRunnable(int type, Object owner, Object payload, Object listener, Object result) {
        this.type = type;
        this.owner = owner;
        this.payload = payload;
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        // The type selects which task runs; the four fields hold its arguments
        // Type 1 is the speed-test tab's; types 2 and 3 are Sentry's; the other types wait in
        // src/pending/java/app/storage/TaskRunnable.java.
        switch (this.type) {
            case 1:
                // Job 1 slots: the helper whose owner is the fragment to update, the cached record
                // the result is built from, the activity used for the connection label, and the
                // new test state.
                MonsterDialogHelper owner = (MonsterDialogHelper) this.owner;
                CacheStore record = (CacheStore) this.payload;
                Activity activity = (Activity) this.listener;
                ConfigMode mode = (ConfigMode) this.result;
                // A fresh result is built from the record on every call and replaces
                // fragment.testResult below, so the download or upload speed read later in this
                // run comes from this record.
                SpeedTestResult speedTestResult = new SpeedTestResult(record);
                SpeedTestFragment fragment = owner.owner;
                ProgressUpdater progressUpdater = fragment.progressUpdater;
                Handler handler = fragment.mainHandler;
                TagInfo tagInfo = fragment.tagInfo;
                AtomicBoolean testRunning = fragment.testRunning;
                // Without connection info, the result keeps whatever ssid and name its constructor
                // gave it.
                if (tagInfo != null) {
                    String description = ConnectionLabels.describe(activity, tagInfo);
                    TagInfo latest = fragment.tagInfo;
                    // The connection the screen shows: the Wi-Fi name and the operator; the label made
                    // of them is the test's name until the user renames it.
                    speedTestResult.ssid = latest.getSsid();
                    speedTestResult.networkNameSim = latest.getOperatorName();
                    speedTestResult.name = description;
                }
                // The new result and state are stored before branching so every branch and the
                // save check see this call's values, while previousState keeps the old state for
                // the ordinal-9 test.
                fragment.testResult = speedTestResult;
                ConfigMode previousState = fragment.testState;
                fragment.testState = mode;
                // Branching is by ordinal: 1, 2, 3, 4, 5, 6, 8 and 9 each have a case below, and
                // any other ordinal goes straight to the save check.
                int ordinal = mode.ordinal();
                if (ordinal != 1) {
                    if (ordinal != 4) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                // Ordinal 5 refreshes the download figures; on error it also shows
                                // a short upload-failed toast and fades the upload meteor.
                                if (ordinal == 5) {
                                    fragment.updateDownloadPerformance();
                                    if (mode.getError()) {
                                        Toast.makeText(fragment.getContext(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
                                        SpeedTestFragment.fadeOutView(fragment.uploadMeteor);
                                    }
                                } else if (ordinal != 6) {
                                    if (ordinal != 8) {
                                        if (ordinal == 9) {
                                            // Ordinal 9 refreshes the upload figures and shows
                                            // results only when the previous state was not
                                            // UPLOAD_FINISHED; coming from UPLOAD_FINISHED goes
                                            // straight to the button handling.
                                            if (previousState != ConfigMode.UPLOAD_FINISHED) {
                                                fragment.updateUploadPerformance();
                                                fragment.showTestResults();
                                            }
                                            // The restart button is restored only while the
                                            // loading spinner still shows.
                                            if (fragment.loadingButtonProgress.getVisibility() == View.VISIBLE) {
                                                // Hides the spinner and makes the restart button
                                                // white and clickable again.
                                                fragment.loadingButtonProgress.setVisibility(View.INVISIBLE);
                                                fragment.restartButton.setTextColor(Color.WHITE);
                                                fragment.restartButton.setClickable(true);
                                                if (fragment.isPaused.get()) {
                                                    // The next step is posted 800 ms later, and only
                                                    // while the fragment is resumed (the fragment's
                                                    // isPaused flag is true while it is resumed).
                                                    handler.postDelayed(new SpeedtestStepRunnable(fragment, 3), 800L);
                                                }
                                            }
                                        }
                                    } else {
                                        // Ordinal 8 refreshes the upload figures and shows the
                                        // results screen with no further condition.
                                        fragment.updateUploadPerformance();
                                        fragment.showTestResults();
                                    }
                                } else if (mode.getError()) {
                                    // Ordinal 6 with an error only fades the upload meteor.
                                    SpeedTestFragment.fadeOutView(fragment.uploadMeteor);
                                } else if (AppUtils.isFragmentActive(fragment)) {
                                    // Ordinal 6 without error, while the fragment is active,
                                    // switches the screen from download to upload: the upload
                                    // meteor fades in and slides to y 0 over 900 ms, and the
                                    // upload circle and label fade in over 300 ms.
                                    fragment.downloadMeteor.stop();
                                    fragment.uploadMeteor.start();
                                    fragment.setActionBarTitle(fragment.getString(R.string.testing_upload));
                                    SpeedTestFragment.fadeOutView(fragment.downloadMeteor);
                                    SpeedTestFragment.fadeView(fragment.uploadMeteor, 1.0f, 300, 0);
                                    fragment.uploadMeteor.animate().translationY(0.0f).setDuration(900).setInterpolator(new DecelerateInterpolator()).start();
                                    fragment.moveDownloadAndPingLabels();
                                    SpeedTestFragment.fadeView(fragment.uploadCircle, 1.0f, 300, 0);
                                    SpeedTestFragment.fadeView(fragment.uploadLabel, 1.0f, 300, 0);
                                    // Any animator still running from the previous phase is
                                    // cancelled before the bar is reset.
                                    Animator animator = fragment.runningAnimator;
                                    if (animator != null && animator.isRunning()) {
                                        fragment.runningAnimator.cancel();
                                    }
                                    // The bar restarts as a determinate 0 in the poor colour, for
                                    // the progress updater to climb toward the new target.
                                    fragment.testProgressBar.setColor(fragment.poorColor);
                                    fragment.testProgressBar.setIndeterminate(false);
                                    fragment.testProgressBar.setProgress(0);
                                    // The target is this call's upload speed, taken from the
                                    // result built above.
                                    long uploadValue = fragment.testResult.uploadSpeed;
                                    // Activity is checked again before the handler is touched;
                                    // removing pending updater posts first leaves at most one
                                    // queued on this handler, starting 50 ms later.
                                    if (AppUtils.isFragmentActive(fragment)) {
                                        handler.removeCallbacks(progressUpdater);
                                        progressUpdater.targetValue = uploadValue;
                                        handler.postDelayed(progressUpdater, 50L);
                                    }
                                }
                            } else {
                                // Ordinal 3 only refreshes the latency figures.
                                fragment.updateLatencyPerformance();
                            }
                        } else {
                            // Ordinal 2 refreshes latency, then either fades the download meteor
                            // on error or, while the fragment is active, switches the screen from
                            // ping to download.
                            fragment.updateLatencyPerformance();
                            if (mode.getError()) {
                                SpeedTestFragment.fadeOutView(fragment.downloadMeteor);
                            } else if (AppUtils.isFragmentActive(fragment)) {
                                fragment.pingMeteor.stop();
                                fragment.downloadMeteor.start();
                                Animator animator = fragment.runningAnimator;
                                if (animator != null && animator.isRunning()) {
                                    fragment.runningAnimator.cancel();
                                }
                                // Posted to the fragment's handler instead of being called here,
                                // so the ping labels move when the handler reaches it, not inline.
                                handler.post(fragment::movePingLabels);
                                fragment.setActionBarTitle(fragment.getString(R.string.testing_download));
                                SpeedTestFragment.fadeOutView(fragment.pingMeteor);
                                SpeedTestFragment.fadeView(fragment.downloadMeteor, 1.0f, 300, 0);
                                // The download meteor slides to y -50 over 900 ms, whereas the
                                // upload meteor in ordinal 6 slides to 0.
                                fragment.downloadMeteor.animate().translationY(-50.0f).setDuration(900L).setInterpolator(new DecelerateInterpolator()).start();
                                SpeedTestFragment.fadeView(fragment.downloadCircle, 1.0f, 300, 0);
                                SpeedTestFragment.fadeView(fragment.downloadLabel, 1.0f, 300, 0);
                                fragment.testProgressBar.setIndeterminate(false);
                                fragment.testProgressBar.setProgress(0);
                                fragment.testProgressBar.setColor(fragment.poorColor);
                                // This is the same progress reset as ordinal 6, with this call's
                                // download speed as the target.
                                long downloadValue = fragment.testResult.downloadSpeed;
                                if (AppUtils.isFragmentActive(fragment)) {
                                    handler.removeCallbacks(progressUpdater);
                                    progressUpdater.targetValue = downloadValue;
                                    handler.postDelayed(progressUpdater, 50L);
                                }
                            }
                        }
                    } else if (mode.getError()) {
                        // Ordinal 4 has an effect only on error, fading the download meteor.
                        SpeedTestFragment.fadeOutView(fragment.downloadMeteor);
                    }
                } else if (mode.getError()) {
                    // Ordinal 1 reacts only to an error, logging it and fading the ping meteor.
                    Logger2.logWithTag("SpeedtestFragment", "Error in ping");
                    SpeedTestFragment.fadeOutView(fragment.pingMeteor);
                }

                // testRunning works as an already-saved flag: it is set before the active check,
                // so while it stays set this block starts no second save, including when this call
                // skipped the save because the fragment was inactive.
                if (!testRunning.get() && (mode == ConfigMode.UPLOAD_FINISHED || mode == ConfigMode.COMPLETED)) {
                    testRunning.set(true);
                    if (AppUtils.isFragmentActive(fragment)) {
                        // The save runs on AsyncTask's thread pool, not on this thread; the task
                        // carries this call's result, the DAO and a type-2 helper on the fragment
                        // as its callback.
                        SpeedTestDao speedTestDao = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
                        SpeedTestResult savedResult = fragment.testResult;
                        MonsterDialogHelper dialogHelper = new MonsterDialogHelper(fragment, 2);
                        SyncTaskRecord task = new SyncTaskRecord();
                        task.result = savedResult;
                        task.callback = dialogHelper;
                        task.dao = speedTestDao;
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
                return;
            case 2:
                // Job 2 slots: the window, the callback to install, the action to run after the
                // next draw, and Sentry build info.
                Window window = (Window) this.owner;
                Window.Callback windowCallback = (Window.Callback) this.payload;
                Runnable runnable = (Runnable) this.listener;
                BuildInfoProvider buildInfoProvider = (BuildInfoProvider) this.result;
                // peekDecorView does not create the decor view; when it does not exist yet,
                // neither the callback nor the draw listener is installed.
                View peekDecorView = window.peekDecorView();
                if (peekDecorView != null) {
                    window.setCallback(windowCallback);
                    FirstDrawDoneListener.registerForNextDraw(peekDecorView, runnable, buildInfoProvider);
                }
                return;
            case 3:
                // Job 3 slots: the view to draw, the target canvas, a logger, and the latch
                // counted down when drawing ends.
                View view = (View) this.owner;
                Canvas canvas = (Canvas) this.payload;
                ILogger iLogger = (ILogger) this.listener;
                CountDownLatch countDownLatch = (CountDownLatch) this.result;
                // The latch is counted down exactly once on each path: after a successful draw,
                // after a logged draw failure, or just before rethrowing when logging itself
                // fails, so a failed draw does not leave a waiter blocked.
                try {
                    view.draw(canvas);
                } catch (Throwable error) {
                    try {
                        iLogger.log(SentryLevel.ERROR, "Taking screenshot failed (view.draw).", error);
                    } catch (Throwable logError) {
                        countDownLatch.countDown();
                        throw logError;
                    }
                }
                countDownLatch.countDown();
                return;
            default:
                return;
        }
    }
}
