/*
 * One-shot layout listener that shrinks an app-performance grid cell when all the rows and their
 * margins would exceed a height limit. It reads the row count from the AppPerformanceFragment
 * owned by the given WorkerTask and rewrites the cell's layout params.
 */
package app.speedtest2;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import app.ui.AppUtils;

import app.worker.WorkerTask;

public final class GridHeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   public final WorkerTask fragment;
   public final LinearLayout container;
   public final int maxHeight;
   public final GridLayout.LayoutParams layoutParams;

   public GridHeightLayoutListener(WorkerTask fragment, LinearLayout container, int maxHeight, GridLayout.LayoutParams layoutParams) {
      this.fragment = fragment;
      this.container = container;
      this.maxHeight = maxHeight;
      this.layoutParams = layoutParams;
   }

   @Override
   public final void onGlobalLayout() {
      AppPerformanceFragment owner = (AppPerformanceFragment)this.fragment.owner;
      // The listener removes itself first, so the check runs on the first layout pass only.
      owner.performanceGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      View container = this.container;
      int contentHeight = container.getHeight() * owner.rowCount;
      int margins = AppUtils.dpToPx(owner.getContext(), 8) * 2;
      int rowCount = owner.rowCount;
      int maxHeight = this.maxHeight;
      // Example at 2 px per dp: cells are 320 px high, there are 2 rows, and the margins are 32 px
      // each. 64 + 640 = 704 exceeds a 600 px limit, so each cell becomes 600 / 2 = 300 px with no
      // margins.
      if(margins * rowCount + contentHeight > maxHeight) {
         // Shrink every cell so that all rows fit into the available height
         int cellHeight = maxHeight / rowCount;
         GridLayout.LayoutParams layoutParams = this.layoutParams;
         layoutParams.height = cellHeight;
         layoutParams.bottomMargin = 0;
         layoutParams.topMargin = 0;
         container.setLayoutParams(layoutParams);
         container.invalidate();
      }

   }
}
