/*
 * Holds the four views of one app tile; the constructor only passes the root view on, and
 * AppsAdapter fills every field right after it creates the holder.
 */
package ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AppViewHolder extends RecyclerView.ViewHolder {
    public View containerView;
    public ImageView logoView;
    public TextView nameView;
    public CircularTextView performanceView;

    public AppViewHolder(View view) {
        super(view);
    }
}
