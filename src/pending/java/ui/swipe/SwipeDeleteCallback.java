package ui.swipe;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.i0_2;
import androidx.recyclerview.widget.RecyclerView;

import b4.i1_2;
import b4.v_2;

import c0.a_2;
import c0.b_2;

import meteor.test.and.grade.internet.connection.speed.R;

import p0.d0_2;

import ui.adapter.HistoryAdapter;

/**
 * Swipe callback that draws a red background with a delete icon behind a row swiped to the left.
 */
public final class SwipeDeleteCallback extends v_2 {

  /**
   * Adapter of the swiped list; kept but not used in the shown code.
   */
  public final HistoryAdapter adapter;
  public final ColorDrawable background;
  public final Drawable deleteIcon;
  public final int iconMargin;
  /**
   * Twice iconMargin: how far the row must move before the icon stops following it.
   */
  public final int swipeThreshold;

  public SwipeDeleteCallback(HistoryAdapter testResultAdapter, i0_2 activity) {
    // Field of the base callback
    a = -1;
    adapter = testResultAdapter;
    background = new ColorDrawable(b_2.a(activity, R.color.red));
    deleteIcon = a_2.b(activity, R.drawable.ic_bin);
    // The value -1 is opaque white, so the bin icon is painted white over the red background.
    deleteIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
    // Example: on a screen 1080 px wide, iconMargin is 108 and swipeThreshold is 216.
    iconMargin = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 0.1);
    swipeThreshold = 2 * iconMargin;
  }


  /**
   * Restores the elevation saved in the tag and clears the tag, resets translation and makes the
   * row fully opaque again.
   */
  public final void d(i1_2 viewHolder) {
    View view = viewHolder.a;
    Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
    if (tag instanceof Float) {
      d0_2.s(view, (Float) tag);
    }
    view.setTag(R.id.item_touch_helper_previous_elevation, null);
    view.setTranslationX(0.0f);
    view.setTranslationY(0.0f);
    viewHolder.a.setAlpha(1.0f);
  }

  @Override
  public final void e(Canvas canvas, RecyclerView recyclerView, i1_2 viewHolder, float dX,
                      float dY, int actionState, boolean isCurrentlyActive) {
    // Only rows of view type 0 are handled
    if (viewHolder.f != 0) {
      return;
    }
    View itemView = viewHolder.a;
    int top = itemView.getTop();
    int bottom = itemView.getBottom();

    // Action state 1 is a swipe: the row fades as it moves, and the red strip fills the area it
    // has uncovered.
    if (actionState == 1) {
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
      Float originalElevation = d0_2.i(itemView);
      int childCount = recyclerView.getChildCount();
      float maxElevation = 0.0f;
      for (int index = 0; index < childCount; index++) {
        View childAt = recyclerView.getChildAt(index);
        if (childAt != itemView) {
          float elevation = d0_2.i(childAt);
          if (elevation > maxElevation) {
            maxElevation = elevation;
          }
        }
      }
      // One above the highest other child, so the dragged row draws on top of them all.
      d0_2.s(itemView, maxElevation + 1.0f);
      itemView.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
    }
    itemView.setTranslationX(dX);
    itemView.setTranslationY(dY);
  }
}
