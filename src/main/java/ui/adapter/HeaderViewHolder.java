/*
 * Looks up a history row's views by id once, at construction, and keeps them together with the
 * listener passed in; HistoryAdapter fills them on each bind.
 */
package ui.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listeners.HistoryListener;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * The editable name view and the plain name view are both set to the same name when the row is
     * bound.
     */
    public final EditText nameEdit;
    public final HistoryListener listener;
    public final TextView nameView;
    public final CircularTextView performanceView;
    public final View rowLayout;
    public final TextView timeAgoView;

    /**
     * Any id absent from the inflated layout leaves its field null.
     */
    public HeaderViewHolder(View view, HistoryListener listener) {
        super(view);
        this.nameEdit = (EditText) view.findViewById(R.id.etName);
        this.nameView = (TextView) view.findViewById(R.id.tvName);
        this.timeAgoView = (TextView) view.findViewById(R.id.tvTimeAgo);
        this.performanceView = (CircularTextView) view.findViewById(R.id.ctvPerformance);
        this.rowLayout = view.findViewById(R.id.layoutRow);
        this.listener = listener;
    }
}
