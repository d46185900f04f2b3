package app.worker2;

import android.os.Handler;
import android.view.View;
import com.google.android.gms.tasks.TaskCompletionSource;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.speedtest2.HistoryFragment;
import model.SpeedTestResult;
import model.SpeedTestResultRow;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import ui.adapter.HistoryAdapter;
import ui.swipe.SwipeDeleteCallback;

// Runnable whose work is chosen by kind; owner and payload hold the objects it works on.
// The build tool merged measurement-SDK and library runnables into this class: kind 26 (Play services
// Tasks.call's runnable) is here; the others wait in src/pending/java/app/worker2/TaskRunner.java for the
// classes they use.
public final class TaskRunner implements Runnable {

    public final int kind;
    public Object owner;
    public Object payload;

    // Same as the three-argument form with owner and payload given in the other order
    public TaskRunner(int kind, Object owner, Object payload, boolean ownerFirst) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    public TaskRunner(SwipeDeleteCallback owner, RecyclerView.ViewHolder payload, int marker) {
        // Always kind 4; the int argument (the swipe direction) is never read and only
        // distinguishes this signature.
        this.kind = 4;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Replaces all rows with the new list and updates the header and empty view. Each old row's
     * pending refresh callback is removed first so it cannot touch a discarded row.
     */
    private void updateHistoryResults() {
        List<SpeedTestResult> list = (List<SpeedTestResult>) this.payload;
        String.valueOf(list);
        HistoryFragment historyFragment = (HistoryFragment) this.owner;
        HistoryAdapter historyAdapter = historyFragment.historyAdapter;

        ArrayList<SpeedTestResultRow> rows = historyAdapter.items;

        for (SpeedTestResultRow speedTestResultRow : rows) {
            Handler handler = speedTestResultRow.handler;
            if (handler != null) {
                Runnable refreshRunnable = speedTestResultRow.refreshRunnable;
                if (refreshRunnable != null) {
                    handler.removeCallbacks(refreshRunnable);
                }
            }
        }
        // Remove then insert notifications: the old rows go, the new ones come in at 0.
        if (list != null) {
            int size = rows.size();
            int size2 = list.size();
            rows.clear();
            historyAdapter.notifyItemRangeRemoved(0, size);
            for (SpeedTestResult speedTestResult : list) {
                rows.add(new SpeedTestResultRow(speedTestResult, true));
            }
            historyAdapter.notifyItemRangeInserted(0, size2);
        }
        // A null list leaves the rows, header and empty view as they were.
        if (list == null) {
            return;
        }
        long totalBytes = 0;
        for (SpeedTestResult speedTestResult2 : list) {
            totalBytes += speedTestResult2.downloadSize + speedTestResult2.uploadSize;
        }
        // Bytes are divided by 1000 twice, so the value is decimal MB, rounded down; for example
        // 2,500,000 bytes shows as 2.
        long megabytes = totalBytes / 1000L / 1000L;
        String format = String.format(Locale.US, "%d Results | %d MB of data used",
                list.size(), megabytes);
        // The US-locale text is the fallback if getString throws because the fragment is detached;
        // the error is reported and the fallback is shown.
        try {
            format = String.format(historyFragment.getString(R.string.data_used_header),
                    list.size(), megabytes);
        } catch (IllegalStateException ex) {
            app.util.Logger2.logErrorWithTag(ex, "HistoryFragment");
        }

        historyFragment.listHeaderView.setText(format);
        boolean isEmpty = list.isEmpty();

        // The list and header show only when there are results, the empty view only when
        // there are none.
        int emptyVisibility = View.GONE;
        historyFragment.recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        historyFragment.listHeaderView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        boolean isEmpty2 = list.isEmpty();
        if (isEmpty2) {
            emptyVisibility = View.VISIBLE;
        }
        historyFragment.noResultsView.setVisibility(emptyVisibility);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                // The swipe helper calls back once every animation of the swipe has ended and the
                // list is attached: drop the swiped row and delete its result
                RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) this.payload;
                HistoryAdapter historyAdapter = ((SwipeDeleteCallback) this.owner).adapter;
                int position = holder.getBindingAdapterPosition();
                ArrayList rows = historyAdapter.items;
                // Position comes from the holder at removal time, so it must still index rows; the
                // row's refresh callback is removed before the row is dropped.
                SpeedTestResultRow row = (SpeedTestResultRow) rows.get(position);
                SpeedTestResult result = row.result;
                Handler handler = row.handler;
                if (handler != null) {
                    Runnable refreshRunnable = row.refreshRunnable;
                    if (refreshRunnable != null) {
                        handler.removeCallbacks(refreshRunnable);
                    }
                }
                rows.remove(position);
                historyAdapter.notifyItemRangeRemoved(position, 1);
                listeners.HistoryListener listener = historyAdapter.listener;
                if (listener != null) {
                    MainActivity activity = (MainActivity) listener;
                    app.map.MapFragment viewModelHolder = activity.mapFragment;
                    if (viewModelHolder != null) {
                        map.MapViewModel viewModel = viewModelHolder.getViewModel();
                        // The view model is refreshed and the database row deleted only when the
                        // listener is the activity and its parts exist.
                        // The header figures load in the view model's scope (loadStats), then the
                        // markers of the selected filter.
                        viewModel.loadStats();
                        viewModel.loadStatsForFilter();
                    }
                    Fragment fragment = activity.historyFragment;
                    if (fragment != null) {
                        speedtest.db.SpeedTestDao dao = SpeedTestDatabase.getInstance(fragment.getContext()).speedTestDao();
                        androidx.room.RoomDatabase database = dao.database;
                        io.sentry.ISpan parentSpan = io.sentry.Sentry.getSpan();
                        io.sentry.ISpan span;
                        if (parentSpan != null) {
                            span = parentSpan.startChild("db.sql.room",
                                    "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
                        } else {
                            span = null;
                        }
                        // The Room call order matters: the check, then beginTransaction; success is
                        // marked and endTransaction commits only if that ran. The statement is
                        // released in finally so it can be reused.
                        database.assertNotSuspendingTransaction();
                        database.beginTransaction();
                        try {
                            speedtest.db.GenericStatement deleteStatement = dao.clearStatement;
                            androidx.sqlite.db.SupportSQLiteStatement statement = deleteStatement.acquire();
                            try {
                                // Binds the result id to the first placeholder of the delete
                                // statement.
                                statement.bindLong(1, result.id);
                                statement.executeUpdateDelete();
                            } finally {
                                deleteStatement.release(statement);
                            }
                            database.setTransactionSuccessful();
                            if (span != null) {
                                span.setStatus(io.sentry.SpanStatus.OK);
                            }
                        } finally {
                            database.endTransaction();
                            if (span != null) {
                                span.finish();
                            }
                        }
                        activity.historyFragment.loadHistory();
                        return;
                    }
                }
                return;
            }
            // Play services Tasks.call's runnable: the callable's result or error completes the task.
            case 26: {
                TaskCompletionSource<Object> task = (TaskCompletionSource<Object>) this.payload;
                try {
                    task.setResult(((Callable) this.owner).call());
                } catch (Exception ex) {
                    task.setException(ex);
                } catch (Throwable ex) {
                    // A non-Exception Throwable is wrapped, because the task only accepts
                    // Exceptions.
                    task.setException(new RuntimeException(ex));
                }
                return;
            }
            case 28:
                updateHistoryResults();
                return;
        }
    }
}
