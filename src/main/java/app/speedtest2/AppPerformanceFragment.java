/*
 * Shows one app's expected-performance card: the app's name, icon and overall rating against a
 * speed-test result, tinted by that rating, and a grid with one rating for each of the app's
 * summaries. onCreateView fills the header and then calls populateGrid. If no result was set, the
 * header uses the latest stored test. populateGrid rates every summary against the same result,
 * sizes the grid and posts a WorkerTask that fills it with those ratings. The appPerformance field
 * must be set before the view is created, and the host context must implement
 * FragmentAttachListener.
 */
package app.speedtest2;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ui.ResourceLookup;
import app.ui.ThemeColors;

import app.worker.WorkerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.SpeedTestResult;

import listeners.FragmentAttachListener;

import app.util.Logger2;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import performance.AppEntry;
import performance.PerformanceRating;
import performance.PerformanceSummary;

public class AppPerformanceFragment extends Fragment {
   /**
    * Test that every rating on the card is computed against; onCreateView reads it from the
    * database while it is still null.
    */
   public SpeedTestResult result;
   public AppEntry appPerformance;
   /**
    * Grid shape chosen in populateGrid; GridHeightLayoutListener also reads rowCount to split the
    * available height between rows.
    */
   public int columnCount;
   public int rowCount;
   public GridLayout performanceGrid;
   /**
    * Suffix of the shared-element transition names of the logo and name views; it stays -1 unless
    * the creator sets it.
    */
   public int position = -1;

   public final void populateGrid(View view) {
      AppEntry appEntry = this.appPerformance;
      SpeedTestResult result = this.result;
      appEntry.getClass();
      Map ratings;
      if(result == null) {
         ratings = null;
      } else {
         // Keys are the summary objects, so two equal summaries would share one entry; each value
         // is the rating of that summary's requirements against the result.
         HashMap ratingMap = new HashMap<>();
         for(PerformanceSummary summary : (ArrayList<PerformanceSummary>)appEntry.summaries) {
            ratingMap.put(summary, AppEntry.getRating(summary.requirements, result));
         }
         ratings = ratingMap;
      }

      GridLayout grid = (GridLayout)view.findViewById(R.id.activityPerformancesGridLayout);
      // Old cells are cleared so that a repeated call rebuilds the grid instead of appending to
      // it.
      grid.removeAllViews();
      grid.destroyDrawingCache();
      if(ratings.keySet().size() > 1) {
         this.columnCount = 2;
      } else {
         this.columnCount = 1;
      }

      // Shape examples: 1 summary gives 1 column and (1+1)/2 = 1 row; 3 give 2 columns and 2 rows;
      // 5 give 2 columns and 3 rows.
      this.rowCount = (ratings.keySet().size() + 1) / 2;
      // Two summaries are stacked in one column of two rows instead of sitting side by side.
      if(ratings.keySet().size() == 2) {
         this.columnCount = 1;
         this.rowCount = 2;
      }

      grid.setColumnCount(this.columnCount);
      grid.setRowCount(this.rowCount);
      // The filling is queued on the grid's message queue, so it runs later than this call, after
      // onCreateView has returned the view.
      grid.post(new WorkerTask(this, ratings, grid, 12));
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
      View view = inflater.inflate(R.layout.fragment_app_performance, group, false);
      // Without a result handed in, the card is rated against the latest saved test.
      if(this.result == null) {
         this.result = SpeedTestDatabase.getInstance(this.getContext()).speedTestDao().getLatest();
      }

      try {
         this.performanceGrid = (GridLayout)view.findViewById(R.id.activityPerformancesGridLayout);
         TextView titleView = (TextView)view.findViewById(R.id.tvExpected_performance_title);
         TextView nameView = (TextView)view.findViewById(R.id.tvName);
         TextView valueView = (TextView)view.findViewById(R.id.tvExpected_performance_value);
         nameView.setText(this.appPerformance.name);
         AppEntry appEntry = this.appPerformance;
         SpeedTestResult result = this.result;
         // Overall rating from the app's own requirements, kept apart from the per-summary ratings
         // in the grid.
         PerformanceRating rating = AppEntry.getRating(appEntry.requirements, result);
         int value = rating.getValue();
         int colorRes;
         // Rating values map as follows: 0 is awesome in color4, 1 very good and 2 good in color1,
         // 4 rocket in color5, and any other value poor in color1.
         if(value != 0) {
            if(value != 1) {
               if(value != 2) {
                  if(value != 4) {
                     valueView.setText(this.getContext().getResources().getString(R.string.result_poor));
                     colorRes = R.color.circular_text_view_color1;
                  } else {
                     valueView.setText(this.getContext().getResources().getString(R.string.result_rocket));
                     colorRes = R.color.circular_text_view_color5;
                  }
               } else {
                  valueView.setText(this.getContext().getResources().getString(R.string.result_good));
                  colorRes = R.color.circular_text_view_color1;
               }
            } else {
               valueView.setText(this.getContext().getResources().getString(R.string.result_very_good));
               colorRes = R.color.circular_text_view_color1;
            }
         } else {
            valueView.setText(this.getContext().getResources().getString(R.string.result_awesome));
            colorRes = R.color.circular_text_view_color4;
         }

         // Value, name and title all take the same rating color.
         valueView.setTextColor(this.getResources().getColor(colorRes));
         nameView.setTextColor(this.getResources().getColor(colorRes));
         titleView.setTextColor(this.getResources().getColor(colorRes));
         AppEntry iconEntry = this.appPerformance;
         Context context = this.getContext();
         // The icon is found by name: for example, an iconPath of "video.png" becomes the drawable
         // "icon_video".
         int iconRes = ResourceLookup.getResourceId("icon_" + iconEntry.iconPath.replace(".png", ""), Drawable.class, context);
         ((ImageView)view.findViewById(R.id.ivAppLogo)).setImageResource(iconRes);
         Drawable background = view.findViewById(R.id.appInfoContainer).getBackground();
         int performanceColor = ThemeColors.INSTANCE.getColorForPerformance(rating);
         // Both branches tint the container background with the performance color in SRC_ATOP
         // mode; the BlendModeColorFilter form exists only from API 29 (Q).
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BlendMode mode = BlendMode.SRC_ATOP;
            background.setColorFilter(new BlendModeColorFilter(performanceColor, mode));
         } else {
            background.setColorFilter(performanceColor, PorterDuff.Mode.SRC_ATOP);
         }

         this.populateGrid(view);
      } catch (NullPointerException e) {
         Logger2.logErrorWithTag(e, "AppPerformanceFragment");
      }

      // The names differ by position, so a shared-element transition can match this card's logo
      // and name.
      view.findViewById(R.id.ivAppLogo).setTransitionName("Icon_" + this.position);
      view.findViewById(R.id.tvName).setTransitionName("Name_" + this.position);
      ((FragmentAttachListener)this.getContext()).onFragmentAttached(this);
      return view;
   }
}
