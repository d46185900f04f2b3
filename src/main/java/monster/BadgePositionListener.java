/*
 * Places a MonsterDialog popup once the badge container has been laid out, then starts shrinking
 * the monster badge toward a point inside that popup. With an origin view, it puts a transparent
 * placeholder at the origin's screen position, sets the popup just above it and slides the popup's
 * arrow toward it. Without one, it centers the popup vertically or bottom-aligns it. The target
 * point comes from the popup's pointer view. When that view exists, the badge is marked animating,
 * its delete icon and gradient drop out of sight, and its layout is resized, with
 * DefaultRetryHandler taking over when the resize ends.
 */
package monster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;


import animation.TranslationAnimator;
import app.ui.AppUtils;

public final class BadgePositionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MonsterDialog popup;
    /**
     * Value 1 puts the popup's bottom on the container's bottom edge; any other value centers the
     * popup on the container's height.
     */
    public final int alignMode;

    public BadgePositionListener(MonsterDialog popup, int alignMode) {
        this.popup = popup;
        this.alignMode = alignMode;
    }

    @Override
    public final void onGlobalLayout() {
        MonsterDialog popup = this.popup;
        View target = popup.pointerView;
        Context context = popup.badge.container.getContext();
        View popupView = popup.rootView;
        MonsterBadge badge = popup.badge;
        // The listener removes itself first, so the placement runs once for each registration;
        // without this, every later layout pass would reposition the popup and restart the
        // animations.
        badge.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Read before the branch because the centered case halves it in place.
        int measuredHeight = badge.container.getMeasuredHeight();
        View anchor = popup.originView;
        float targetWidth = 0.0f;
        if (anchor != null) {
            View arrow = popup.arrowView;
            // The placeholder copies the origin view's size and is positioned with screen
            // coordinates from getLocationOnScreen, then added to the badge container.
            popup.anchorPlaceholder = new View(context);
            int width = popup.originView.getWidth();
            int height = popup.originView.getHeight();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            popup.anchorPlaceholder.setLayoutParams(layoutParams);
            popup.anchorPlaceholder.setBackgroundColor(Color.TRANSPARENT);
            View anchorView = popup.originView;
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            popup.anchorPlaceholder.setX(location[0]);
            popup.anchorPlaceholder.setY(location[1]);
            badge.container.addView(popup.anchorPlaceholder);
            // Place the popup above the anchor, but not off the top
            float y = location[1] - popupView.getHeight() - arrow.getHeight() / 4;
            popupView.setY(y < 0.0f ? 0.0f : y);
            float popupWidth = popupView.getWidth();
            // Right-aligns the arrow inside the popup's right padding, inset by a further 10 dp
            // converted to pixels.
            arrow.setX(popupView.getX() + popupWidth - popupView.getPaddingRight() - arrow.getWidth()
                    - AppUtils.dpToPx(context, 10));
            TranslationAnimator animator = popup.animator;
            View arrowView = popup.arrowView;
            float anchorX = popup.originView.getX();
            // The arrow keeps its y and moves to about 0.44 of the origin's width past its x; for
            // width 68: 68 / 3.4 = 20, / 2 = 10, * 3 = 30, plus the origin's x.
            animator.animateTo(arrowView, popup.originView.getWidth() / 3.4f / 2.0f * 3.0f + anchorX, arrow.getY(), 0, 200);
        } else {
            int offset;
            // Example with container height 1000 and popup height 300: centered gives 500 - 150 =
            // 350, and alignMode 1 gives 1000 - 300 = 700.
            if (this.alignMode != 1) {
                measuredHeight /= 2;
                offset = popupView.getHeight() / 2;
            } else {
                offset = popupView.getHeight();
            }
            popupView.setY(measuredHeight - offset);
        }
        if (target != null) {
            targetWidth = target.getWidth();
        }
        PointF pointF;
        if (target != null && popupView != null) {
            float x = target.getX();
            // Converts the pointer view's position from popup-local to container space by adding
            // the popup's x and y, plus the popup's left padding on x.
            float pointX = popupView.getX() + x + popupView.getPaddingLeft();
            float targetY = target.getY();
            float pointY = popupView.getY() + targetY;
            pointF = new PointF(pointX, pointY);
        } else {
            pointF = null;
        }
        if (pointF == null) {
            // With no pointer view, no animation starts and the badge's animating flag is left as
            // it was.
            badge.getClass();
            return;
        }
        // While this flag is set, MonsterBadge.onTouch rejects every touch.
        badge.animating = true;
        TranslationAnimator mover = badge.viewAnimator;
        View icon = badge.deleteIcon;
        mover.animateTo(icon, icon.getX(), badge.bottomHeight, 0, 100);
        badge.viewAnimator.animateTo(badge.bottomGradient, 0.0f, badge.bottomHeight, 0, 100);
        // Resizes the badge layout to the pointer view's width over 100 ms; the handler receives
        // the computed point for use when the resize ends.
        badge.animator.animateSize(badge.badgeLayout, targetWidth, 100,
                new DefaultRetryHandler(badge, 9, pointF));
    }
}
