/*
 * Turns a list of items into tiles for a RecyclerView: each AppEntry becomes an app tile, and any
 * other object becomes an add-apps tile. onCreateViewHolder inflates layoutResId, optionally
 * narrows the tile to a share of containerWidth, and stores the tile's views in an AppViewHolder.
 * onBindViewHolder then fills those views for each position. An app tile shows a name, an icon
 * and, when enabled, a rating of the entry's requirements against the stored SpeedTestResult. An
 * add-apps tile reads addHandler's owner, so addHandler must be set before such a tile is bound.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.speedtest2.MonsterDialogHelper;
import app.speedtest2.ResultsClickListener;
import app.ui.ResourceLookup;
import app.ui.listeners2.ResultClickListener;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

import performance.AppEntry;

import androidx.recyclerview.widget.RecyclerView;

import model.SpeedTestResult;

public final class AppsAdapter extends RecyclerView.Adapter<AppViewHolder> {
    /**
     * Width available to the list, in pixels; zero or less keeps each tile at its inflated width.
     */
    public int containerWidth;
    public Context context;
    public int layoutResId;
    public MonsterDialogHelper addHandler;
    public MonsterDialogHelper clickHandler;
    /**
     * A raw list of AppEntry items and other objects, where each other object is shown as the
     * add-apps tile; null counts as empty.
     */
    public List items;
    /**
     * The speed result that each entry is rated against; while it is null, no rating is set.
     */
    public SpeedTestResult performance;
    public boolean showPerformance;

    @Override
    public final int getItemCount() {
        List items = this.items;
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(AppViewHolder holder, int i) {
        AppViewHolder appViewHolder = holder;
        View view = appViewHolder.containerView;
        ImageView imageView = appViewHolder.logoView;
        CircularTextView circularTextView = appViewHolder.performanceView;
        TextView textView = appViewHolder.nameView;
        // Only positions within the list are bound.
        if (i < 0 || i >= getItemCount()) {
            return;
        }
        Object obj = this.items.get(i);
        if (obj instanceof AppEntry) {
            AppEntry appEntry = (AppEntry) obj;
            textView.setText(appEntry.name);
            int visibility = View.VISIBLE;
            // Builds the drawable name from the icon file name and removes every ".png"
            // occurrence, so "chat.png" becomes "icon_chat".
            int resourceId = ResourceLookup.getResourceId("icon_" + appEntry.iconPath.replace(".png", ""), Drawable.class, this.context);
            imageView.setImageResource(resourceId);
            imageView.setBackgroundResource(R.drawable.shape_circle_white);
            appViewHolder.itemView.setTag(appEntry);
            if (!this.showPerformance) {
                // The circle keeps its space while hidden.
                visibility = View.INVISIBLE;
            }
            circularTextView.setVisibility(visibility);
            SpeedTestResult speedTestResult = this.performance;
            if (speedTestResult != null) {
                circularTextView.setPerformance(AppEntry.getRating(appEntry.requirements, speedTestResult));
            }
            view.setOnClickListener(new ResultClickListener(this, appViewHolder, i));
            return;
        }
        // Any other entry is the "add apps" tile
        textView.setText(R.string.add_apps);
        circularTextView.setVisibility(View.INVISIBLE);
        imageView.setImageResource(R.drawable.plus);
        imageView.setBackgroundResource(R.drawable.circle_transparent_white_border);
        // The tile opens the app chooser, as the fragment's "add more" button does.
        view.setOnClickListener(new ResultsClickListener(this.addHandler.owner, 3));
    }

    @Override
    public final AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(this.layoutResId, viewGroup, false);
        int width = this.containerWidth;
        if (width > 0) {
            // The cast requires mainContainer to be a LinearLayoutCompat in this layout; if the
            // view is absent, the tile keeps its inflated width.
            LinearLayoutCompat linearLayoutCompat = (LinearLayoutCompat) view.findViewById(R.id.mainContainer);
            if (linearLayoutCompat != null) {
                ViewGroup.LayoutParams layoutParams = linearLayoutCompat.getLayoutParams();
                if (layoutParams != null) {
                    // The tile width is containerWidth divided by 3.4, truncated; 1020 px gives
                    // 300 px, so three full tiles and part of a fourth fit across.
                    layoutParams.width = (int) (width / 3.4f);
                    linearLayoutCompat.setLayoutParams(layoutParams);
                }
            }
        }
        AppViewHolder appViewHolder = new AppViewHolder(view);
        appViewHolder.logoView = (ImageView) view.findViewById(R.id.ivAppLogo);
        appViewHolder.nameView = (TextView) view.findViewById(R.id.tvName);
        // This is the same mainContainer view, and it receives the click listener in
        // onBindViewHolder.
        appViewHolder.containerView = view.findViewById(R.id.mainContainer);
        appViewHolder.performanceView = (CircularTextView) view.findViewById(R.id.ctvPerformance);
        return appViewHolder;
    }
}
