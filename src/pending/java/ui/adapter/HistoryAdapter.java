package ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.speedtest2.AgreeClickListener;

import java.util.ArrayList;

import listeners.HeaderListener;
import listeners.RowListener;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

import recycler.RecyclerAdapter;
import recycler.RecyclerHolder;

import results.SpeedTestResultRow;

public final class HistoryAdapter extends RecyclerAdapter {
    public final HeaderListener headerListener;
    public final RowListener rowListener;
    /**
     * Created with the adapter and never reassigned, so it is never null.
     */
    public final ArrayList items = new ArrayList();

    public HistoryAdapter(MainActivity mainActivity, RowListener rowListener) {
        // The activity itself serves as the header listener.
        this.headerListener = mainActivity;
        this.rowListener = rowListener;
    }

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.items;
        // Empty list counts as zero items.
        if (arrayList == null || arrayList.isEmpty()) return 0;
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int i) {
        // All rows use one view type, so every holder is a HeaderViewHolder.
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerHolder viewHolder, int i) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        SpeedTestResultRow speedTestResultRow = (SpeedTestResultRow) this.items.get(i);
        // Rows without a result are skipped and the holder keeps its old content.
        if (speedTestResultRow == null || speedTestResultRow.result == null) {
            return;
        }
        // The row keeps a reference to the holder currently showing it, and this is replaced when
        // the holder is rebound.
        speedTestResultRow.holder = headerViewHolder;
        // Both name views receive the same text so switching modes shows the same name.
        headerViewHolder.nameEdit.setText(speedTestResultRow.result.name);
        headerViewHolder.nameView.setText(speedTestResultRow.result.name);
        headerViewHolder.timeAgoView.setText(speedTestResultRow.label);
        headerViewHolder.performanceView.setPerformance(speedTestResultRow.performance);
        headerViewHolder.rowLayout.setOnClickListener(new AgreeClickListener(4, headerViewHolder, speedTestResultRow));
    }

    @Override
    public final RecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the application context, not the parent's context.
        return new HeaderViewHolder(LayoutInflater.from(Application.instance.getApplicationContext()).inflate(R.layout.history_row_header, viewGroup, false), this.headerListener);
    }
}
