/*
 * Applies a per-frame update chosen by type. Type 0 fades a drawer's scrim colour, type 1 copies
 * the animated value into an icon view's alpha, and any other type redraws the parent of a window
 * delegate's content view. The constructor taking a ViewAnimation always sets type 2.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import compat.WindowDelegate;
import graphics.ColorHelper;
import motion.Interpolation;
import textfield.FadeIconDelegate;
import textfield.IconDelegate;
import transition.ViewAnimation;

public final class MultiAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    // Selects which kind of target this listener animates.
    public final int type;
    public final Object target;

    public MultiAnimationListener(ViewAnimation animation, View view) {
        this.type = 2;
        this.target = animation;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.type) {
            case 0:
                DrawerLayout drawerLayout = (DrawerLayout) this.target;
                int scrimAlpha = Colors.scrimAlpha;
                // The alpha comes from Interpolation.lerp over the animated fraction,
                // Colors.scrimAlpha and 0, and is applied to the same packed colour that constant
                // was read from.
                drawerLayout.setScrimColor(ColorHelper.withAlpha(-1728053248, Interpolation.lerp(valueAnimator.getAnimatedFraction(), scrimAlpha, 0)));
                return;
            case 1:
                IconDelegate iconDelegate = (FadeIconDelegate) this.target;
                iconDelegate.getClass();
                // The animator must produce Float values; any other value type throws
                // ClassCastException here.
                iconDelegate.iconView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            default:
                ((View) ((WindowDelegate) ((ViewAnimation) this.target).host).contentView.getParent()).invalidate();
                return;
        }
    }

    public MultiAnimationListener(Object obj, int type) {
        this.type = type;
        this.target = obj;
    }
}
