/*
 * Shows saved speed test rows in a RecyclerView with a single row type. Each item is a
 * SpeedTestResultRow. Binding writes the row's name, label and performance into a
 * HeaderViewHolder, links the row to that holder, and sets a click listener on the row layout. The
 * main activity serves as the HistoryListener handed to every holder.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.speedtest2.AgreeClickListener;

import java.util.ArrayList;

import listeners.HistoryListener;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

import model.SpeedTestResultRow;

public final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final HistoryListener headerListener;
    public final HistoryListener listener;
    public final ArrayList items = new ArrayList();

    public HistoryAdapter(MainActivity mainActivity, HistoryListener listener) {
        this.headerListener = mainActivity;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.items;
        if (arrayList == null || arrayList.isEmpty()) return 0;
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int i) {
        // Every position uses type 0, so onCreateViewHolder always builds a HeaderViewHolder and
        // the cast in onBindViewHolder holds.
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        SpeedTestResultRow speedTestResultRow = (SpeedTestResultRow) this.items.get(i);
        // A null row, or a row without a result, is left unbound.
        if (speedTestResultRow == null || speedTestResultRow.result == null) {
            return;
        }
        // The row keeps a reference to the holder that is now showing it.
        speedTestResultRow.holder = headerViewHolder;
        headerViewHolder.nameEdit.setText(speedTestResultRow.result.name);
        headerViewHolder.nameView.setText(speedTestResultRow.result.name);
        headerViewHolder.timeAgoView.setText(speedTestResultRow.label);
        headerViewHolder.performanceView.setPerformance(speedTestResultRow.performance);
        headerViewHolder.rowLayout.setOnClickListener(new AgreeClickListener(4, headerViewHolder, speedTestResultRow));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated with the application context, so it takes the application's theme
        // rather than the activity's.
        return new HeaderViewHolder(LayoutInflater.from(Application.instance.getApplicationContext()).inflate(R.layout.history_row_header, viewGroup, false), this.headerListener);
    }
}
