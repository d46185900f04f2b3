/*
 * One updater is attached to each slider animator. Each frame unboxes the Float value, writes it
 * into the field chosen by kind, and invalidates so the next draw uses it.
 */
package animation;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;

/**
 * Applies one animated value to a TimeSlider and redraws it: kind 3 is the thumb shrinking
 * (thumbInset, 0 up to padding - circleRadius), any other kind the thumb's position (thumbX).
 */
public final class SliderAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final TimeSlider slider;
    public final int kind;

    public SliderAnimationUpdater(TimeSlider slider, int kind) {
        this.slider = slider;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Floats, as ofFloat does; an int animator would fail this cast.
        float value = (Float) animation.getAnimatedValue();
        if (kind == 3) {
            slider.thumbInset = value;
        } else {
            slider.thumbX = value;
        }
        slider.invalidate();
    }
}
