/*
 * Stores the result on a background thread and then calls back on the UI thread. The caller must
 * set result, dao and callback before execute, because doInBackground and onPostExecute read them
 * without checks.
 */
package app.ui.listeners2;

import android.os.AsyncTask;

import app.ui.AppUtils;

import listeners.OnReadyListener;

import model.SpeedTestResult;

import org.json.JSONObject;

import speedtest.db.SpeedTestDao;

/**
 * Saves a finished speed test off the UI thread (the speed-test tab starts it once per test) and
 * then tells the callback, on the UI thread, that the test is stored. The row's new id is kept on
 * the result, so a later share can attach the per-app ratings to the same row.
 */
public final class SyncTaskRecord extends AsyncTask<Void, Void, Void> {
    public SpeedTestResult result;
    public OnReadyListener callback;
    public SpeedTestDao dao;

    @Override
    protected Void doInBackground(Void... voids) {
        // The per-app ratings are those of the apps chosen now, so the history and the details
        // show the apps this test rated.
        JSONObject apps = AppUtils.buildAppsJson(this.result);
        // When buildAppsJson gives null, appPerformance keeps whatever value it held before.
        if (apps != null) this.result.appPerformance = apps.toString();
        // The id that insertSpeedTest returns is written back onto the same result object the
        // caller holds.
        this.result.id = this.dao.insertSpeedTest(this.result);
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Runs only after doInBackground has returned, so the stored row and its id exist by the
        // time the listener hears.
        this.callback.onReady();
    }
}
