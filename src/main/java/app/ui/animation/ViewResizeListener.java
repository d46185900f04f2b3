/*
 * Animator update listener that resizes a view every frame to the animated integer value and
 * re-centres it on a fixed point.
 */
package app.ui.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class ViewResizeListener implements ValueAnimator.AnimatorUpdateListener {
    public final float centerX;
    public final float centerY;
    public ViewGroup.LayoutParams layoutParams;
    public final View view;

    public ViewResizeListener(View view, float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Layout params are fetched again on each frame, and the field only caches the most recent
        // ones.
        this.layoutParams = this.view.getLayoutParams();
        // Width and height both take the same animated value, so the view stays square. The
        // animator must produce Integer values, or these casts throw ClassCastException.
        this.layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        this.layoutParams.width = (Integer) valueAnimator.getAnimatedValue();
        this.view.setLayoutParams(this.layoutParams);
        // Keep the view centered on (centerX, centerY) while it resizes.
        this.view.setX(this.centerX - ((float) (this.layoutParams.width / 2)));
        // The division is integer division done before the float cast. A width of 101 halves to
        // 50, so with centerX 200 the view's x becomes 150.
        this.view.setY(this.centerY - ((float) (this.layoutParams.height / 2)));
    }
}
