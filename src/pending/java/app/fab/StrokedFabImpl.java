/*
 * FloatingActionButton implementation that relies on the platform's view elevation. Elevation and
 * translationZ changes come from a StateListAnimator, which setElevations installs on the button
 * and then reuses. createBackground builds a tinted shape drawable, optionally layers a
 * four-colour BorderDrawable beneath it, and wraps the result in a RippleDrawable. That ripple is
 * stored both as rippleDrawable and as contentBackground. Padding is non-zero only when B is set
 * on the delegate's button or when a minimum touch target is enforced, and requiresSizeChange
 * checks those same two conditions.
 */
package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import compat.ContextColors;
import meteor.test.and.grade.internet.connection.speed.R;
import ripple.RippleColors;
import shadow.ShadowDelegate;
import shape.ShapeModel;
import shape.ShapedDrawable;

public final class StrokedFabImpl extends FabImpl {

    /**
     * The animator this instance last installed. It starts as null, so setElevations builds one
     * only if the button has no animator or still carries this one. An animator set on the button
     * from elsewhere is left untouched.
     */
    public StateListAnimator elevationAnimator;

    public StrokedFabImpl(FloatingActionButton floatingActionButton, ShadowDelegate shadowDelegate) {
        super(floatingActionButton, shadowDelegate);
    }

    @Override
    public final float getElevation() {
        return view.getElevation();
    }

    @Override
    public final void getPadding(Rect rect) {
        // When B on the delegate's button is set, the padding comes from FabImpl.
        if (((FloatingActionButton) shadowDelegate.button).B) {
            super.getPadding(rect);
        } else if (this.ensureMinTouchTarget) {
            FloatingActionButton floatingActionButton = view;
            int sizeDimension = floatingActionButton.getSizeDimension();
            int minSize = minTouchTargetSize;
            if (sizeDimension < minSize) {
                // The shortfall is split evenly on every side. A size of 40 with a minimum of 48
                // gives an inset of 4, and an odd shortfall of 9 also gives 4 because of integer
                // division.
                int inset = (minSize - floatingActionButton.getSizeDimension()) / 2;
                rect.set(inset, inset, inset, inset);
                return;
            }
            // The button already meets the minimum touch target, so it gets no padding.
            rect.set(0, 0, 0, 0);
        } else {
            rect.set(0, 0, 0, 0);
        }
    }

    @Override
    public final void createBackground(ColorStateList backgroundTint, PorterDuff.Mode mode,
            ColorStateList rippleColor, int strokeWidth) {
        ShapeModel model = shapeModel;
        // getClass only forces a NullPointerException if shapeModel is null.
        model.getClass();
        FabShapeDrawable fabShapeDrawable = new FabShapeDrawable(model);
        this.shapeDrawable = fabShapeDrawable;
        fabShapeDrawable.setTintList(backgroundTint);
        // A null mode keeps the drawable's default tint mode.
        if (mode != null) {
            this.shapeDrawable.setTintMode(mode);
        }
        ShapedDrawable background = this.shapeDrawable;
        FloatingActionButton floatingActionButton = view;
        background.initialize(floatingActionButton.getContext());
        Drawable drawable;
        // Only a positive width adds a border. Zero or a negative width clears borderDrawable and
        // uses the bare shape.
        if (strokeWidth > 0) {
            Context context = floatingActionButton.getContext();
            ShapeModel borderModel = shapeModel;
            borderModel.getClass();
            BorderDrawable border = new BorderDrawable(borderModel);
            // The border takes four separate colours from resources: outer and inner for the top
            // edge, and inner and outer for the end edge.
            int topOuterColor = ContextColors.getColor(context, R.color.design_fab_stroke_top_outer_color);
            int topInnerColor = ContextColors.getColor(context, R.color.design_fab_stroke_top_inner_color);
            int endInnerColor = ContextColors.getColor(context, R.color.design_fab_stroke_end_inner_color);
            int endOuterColor = ContextColors.getColor(context, R.color.design_fab_stroke_end_outer_color);
            border.topOuterStrokeColor = topOuterColor;
            border.topInnerStrokeColor = topInnerColor;
            border.endInnerStrokeColor = endInnerColor;
            border.endOuterStrokeColor = endOuterColor;
            float f = strokeWidth;
            // The paint is updated only when the width changes. The paint stroke is 1.3333 times
            // the border width, so a width of 3 becomes 3.9999.
            if (border.borderWidth != f) {
                border.borderWidth = f;
                border.paint.setStrokeWidth(f * 1.3333f);
                border.invalidateShader = true;
                border.invalidateSelf();
            }
            // The tint colour is resolved for the border's current state, and the previous colour
            // is the fallback. A null tint keeps the current colour but still clears borderTint.
            if (backgroundTint != null) {
                border.currentBorderTintColor = backgroundTint.getColorForState(border.getState(), border.currentBorderTintColor);
            }
            border.borderTint = backgroundTint;
            // The shader is rebuilt unconditionally so that a tint change alone still redraws.
            border.invalidateShader = true;
            border.invalidateSelf();
            this.borderDrawable = border;
            BorderDrawable currentBorder = this.borderDrawable;
            currentBorder.getClass();
            ShapedDrawable currentShape = this.shapeDrawable;
            currentShape.getClass();
            // The border is the first layer, so the shape is drawn over it.
            drawable = new LayerDrawable(new Drawable[]{currentBorder, currentShape});
        } else {
            this.borderDrawable = null;
            drawable = this.shapeDrawable;
        }
        // The ripple has no mask layer. Its colour comes from RippleColors.toRippleColor.
        RippleDrawable rippleDrawable = new RippleDrawable(RippleColors.toRippleColor(rippleColor), drawable, null);
        this.rippleDrawable = rippleDrawable;
        this.contentBackground = rippleDrawable;
    }

    /**
     * Empty in this implementation. Elevation here changes only through the StateListAnimator
     * built in setElevations.
     */
    @Override
    public final void onElevationsChanged() {
    }

    @Override
    public final void onShadowChanged() {
    }

    @Override
    public final void onAttachedToWindow() {
        // Padding is recomputed once the button is attached.
        updatePadding();
    }

    @Override
    public final void onStateChanged(int[] states) {
    }

    @Override
    public final void setElevations(float elevation, float hoverFocusTranslationZ, float pressedTranslationZ) {
        int i = Build.VERSION.SDK_INT;
        FloatingActionButton floatingActionButton = view;
        if (floatingActionButton.getStateListAnimator() == this.elevationAnimator) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            // A StateListAnimator uses the first state set that matches, so pressed is checked
            // before hover and focus. EMPTY_STATE_SET is added last as the catch-all, where both
            // elevation and translationZ go to 0.
            stateListAnimator.addState(FabImpl.PRESSED_STATE_SET, createElevationAnimator(elevation, pressedTranslationZ));
            stateListAnimator.addState(FabImpl.HOVERED_FOCUSED_STATE_SET, createElevationAnimator(elevation, hoverFocusTranslationZ));
            stateListAnimator.addState(FabImpl.FOCUSED_STATE_SET, createElevationAnimator(elevation, hoverFocusTranslationZ));
            stateListAnimator.addState(FabImpl.HOVERED_STATE_SET, createElevationAnimator(elevation, hoverFocusTranslationZ));
            AnimatorSet animatorSet = new AnimatorSet();
            ArrayList arrayList = new ArrayList();
            arrayList.add(ObjectAnimator.ofFloat(floatingActionButton, "elevation", elevation).setDuration(0));
            // On API 24 and below, an extra 100 ms step holds translationZ at its current value
            // before it animates back to 0.
            if (i <= 24) {
                arrayList.add(ObjectAnimator.ofFloat(floatingActionButton, View.TRANSLATION_Z, floatingActionButton.getTranslationZ()).setDuration(100));
            }
            arrayList.add(ObjectAnimator.ofFloat(floatingActionButton, View.TRANSLATION_Z, 0.0f).setDuration(100));
            // The steps run one after another: the elevation jumps at once, then translationZ
            // settles.
            animatorSet.playSequentially((Animator[]) arrayList.toArray(new Animator[0]));
            animatorSet.setInterpolator(FabImpl.ELEVATION_INTERPOLATOR);
            stateListAnimator.addState(FabImpl.ENABLED_STATE_SET, animatorSet);
            stateListAnimator.addState(FabImpl.EMPTY_STATE_SET, createElevationAnimator(0.0f, 0.0f));
            this.elevationAnimator = stateListAnimator;
            floatingActionButton.setStateListAnimator(stateListAnimator);
        }
        // Padding is touched only when one of the two padding conditions applies.
        if (requiresSizeChange()) {
            updatePadding();
        }
    }

    @Override
    public final void setRippleColor(ColorStateList colorStateList) {
        Drawable drawable = this.rippleDrawable;
        // The field may hold some other drawable, in which case FabImpl handles the colour.
        if (drawable instanceof RippleDrawable) {
            ((RippleDrawable) drawable).setColor(RippleColors.toRippleColor(colorStateList));
        } else {
            super.setRippleColor(colorStateList);
        }
    }

    @Override
    public final boolean requiresSizeChange() {
        // These are the same conditions under which getPadding can return non-zero padding.
        return ((FloatingActionButton) shadowDelegate.button).B || (this.ensureMinTouchTarget && view.getSizeDimension() < minTouchTargetSize);
    }

    // Sets the elevation immediately and animates translationZ to the given value.
    public final AnimatorSet createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet animatorSet = new AnimatorSet();
        FloatingActionButton floatingActionButton = view;
        // The elevation changes in 0 ms while translationZ animates over 100 ms. Both start
        // together.
        animatorSet.play(ObjectAnimator.ofFloat(floatingActionButton, "elevation", elevation).setDuration(0)).with(ObjectAnimator.ofFloat(floatingActionButton, View.TRANSLATION_Z, translationZ).setDuration(100));
        animatorSet.setInterpolator(FabImpl.ELEVATION_INTERPOLATOR);
        return animatorSet;
    }
}
