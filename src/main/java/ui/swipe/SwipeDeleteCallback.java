package ui.swipe;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.worker2.TaskRunner;

import meteor.test.and.grade.internet.connection.speed.R;

import ui.adapter.HistoryAdapter;

/**
 * Swipe callback that draws a red background with a delete icon behind a row swiped to the left.
 */
public final class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

  /**
   * Adapter of the swiped list; the delete of a swiped row (TaskRunner kind 4) takes its rows
   * from here.
   */
  public final HistoryAdapter adapter;
  public final ColorDrawable background;
  public final Drawable deleteIcon;
  public final int iconMargin;
  /**
   * Twice iconMargin: how far the row must move before the icon stops following it.
   */
  public final int swipeThreshold;

  public SwipeDeleteCallback(HistoryAdapter testResultAdapter, FragmentActivity activity) {
    // Rows are not dragged; they are swiped to the left only.
    super(0, ItemTouchHelper.LEFT);
    adapter = testResultAdapter;
    background = new ColorDrawable(ContextCompat.getColor(activity, R.color.red));
    deleteIcon = ContextCompat.getDrawable(activity, R.drawable.ic_bin);
    // The bin icon is painted white over the red background.
    deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    // Example: on a screen 1080 px wide, iconMargin is 108 and swipeThreshold is 216.
    iconMargin = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.1);
    swipeThreshold = 2 * iconMargin;
  }


  /**
   * Restores the elevation saved in the tag and clears the tag, resets translation and makes the
   * row fully opaque again.
   */
  @Override
  public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    View view = viewHolder.itemView;
    Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
    if (tag instanceof Float) {
      ViewCompat.setElevation(view, (Float) tag);
    }
    view.setTag(R.id.item_touch_helper_previous_elevation, null);
    view.setTranslationX(0.0f);
    view.setTranslationY(0.0f);
    viewHolder.itemView.setAlpha(1.0f);
  }

  /**
   * Rows only move by swiping, so a drag never moves one.
   */
  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
    return false;
  }

  /**
   * Called once the swiped row has slid out: the row is dropped and its test deleted.
   */
  @Override
  public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    new TaskRunner(this, viewHolder, direction).run();
  }

  @Override
  public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                      float dY, int actionState, boolean isCurrentlyActive) {
    // Only rows of view type 0 are handled
    if (viewHolder.getItemViewType() != 0) {
      return;
    }
    View itemView = viewHolder.itemView;
    int top = itemView.getTop();
    int bottom = itemView.getBottom();

    // During a swipe the row fades as it moves, and the red strip fills the area it has uncovered.
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // Example: moving 540 px on a row 1080 px wide gives alpha 0.5.
      itemView.setAlpha(1.0f - (Math.abs(dX) / ((float) itemView.getWidth())));
      itemView.setTranslationX(dX);
      this.background.setBounds(itemView.getRight() + ((int) dX), top, itemView.getRight(),
                                bottom);
      this.background.draw(canvas);
      int itemHeight = itemView.getBottom() - itemView.getTop();
      int intrinsicWidth = this.deleteIcon.getIntrinsicWidth();
      int intrinsicHeight = this.deleteIcon.getIntrinsicHeight();
      int iconLeft = (itemView.getRight() - this.iconMargin) - intrinsicWidth;
      int iconRight = itemView.getRight() - this.iconMargin;
      int iconTop = ((itemHeight - intrinsicHeight) / 2) + itemView.getTop();
      // Until the swipe passes the threshold, the icon moves along with the row
      if (dX > ((float) (-this.swipeThreshold))) {
        // Example: with a threshold of 216 and dX of -100, the icon sits 116 px to the right of
        // its resting spot.
        iconLeft += this.swipeThreshold + (int) dX;
        iconRight += this.swipeThreshold + (int) dX;
      }
      this.deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconTop + intrinsicHeight);
      this.deleteIcon.draw(canvas);
      return;
    }
    else if (isCurrentlyActive && itemView.getTag(R.id.item_touch_helper_previous_elevation) == null) {
      // Raise the row above all other rows and keep its original elevation in a tag
      Float originalElevation = ViewCompat.getElevation(itemView);
      int childCount = recyclerView.getChildCount();
      float maxElevation = 0.0f;
      for (int index = 0; index < childCount; index++) {
        View childAt = recyclerView.getChildAt(index);
        if (childAt != itemView) {
          float elevation = ViewCompat.getElevation(childAt);
          if (elevation > maxElevation) {
            maxElevation = elevation;
          }
        }
      }
      // One above the highest other child, so the dragged row draws on top of them all.
      ViewCompat.setElevation(itemView, maxElevation + 1.0f);
      itemView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
    }
    itemView.setTranslationX(dX);
    itemView.setTranslationY(dY);
  }
}
