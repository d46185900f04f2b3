package app.ui.listeners2;

import android.os.AsyncTask;

import listeners.OnReadyListener;

import model.SpeedTestResult;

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
        this.result.id = this.dao.insertSpeedTest(this.result);
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        this.callback.onReady();
    }
}
