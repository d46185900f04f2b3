/*
 * Runs once after the badge's container is laid out. It records the container's size, converts the
 * badge's fixed dp sizes to pixels for that context, computes the six resting positions, then
 * calls createViews.
 */
package monster;

import android.graphics.PointF;
import android.view.ViewTreeObserver;

import androidx.appcompat.view.ContextThemeWrapper;

import app.ui.AppUtils;

/**
 * Waits for the badge's container to be laid out, so its size is known, then measures the badge
 * and builds its views. The mode is kept as MonsterBadge.attachTo passes it.
 */
public final class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final MonsterBadge badge;
    public final ContextThemeWrapper context;

    public LayoutReadyListener(int mode, MonsterBadge badge, ContextThemeWrapper context) {
        this.mode = mode;
        this.badge = badge;
        this.context = context;
    }

    @Override
    public final void onGlobalLayout() {
        MonsterBadge badge = this.badge;
        // Removed at once, so later layouts of the container do not build the views again.
        badge.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // bottomHeight is the container's full height; the positions below are fractions of it.
        badge.containerWidth = badge.container.getWidth();
        badge.bottomHeight = badge.container.getHeight();
        badge.monsterSize = AppUtils.dpToPx(context, 60);
        badge.counterSize = AppUtils.dpToPx(context, 20);
        badge.counterTextSize = 12;
        badge.deleteIconSize = AppUtils.dpToPx(context, 40);
        // Six resting places: indexes 0 to 2 down the left edge, 3 to 5 down the right edge, at
        // a quarter, a half and three quarters of the height.
        float left = 0.0f;
        // The badge sits flush against the right edge: its left side is one badge width in from
        // it.
        float right = badge.containerWidth - badge.monsterSize;
        badge.positions = new PointF[6];
        for (int i = 0; i < 3; i++) {
            // Example: a height of 800 px and a monsterSize of 150 px give y values of 125, 325
            // and 525, each badge centred on its quarter line.
            float y = badge.bottomHeight * (i + 1) / 4.0f - badge.monsterSize / 2.0f;
            badge.positions[i] = new PointF(left, y);
            badge.positions[i + 3] = new PointF(right, y);
        }
        // Called last, because createViews reads the sizes and positions set above.
        badge.createViews(context);
    }
}
