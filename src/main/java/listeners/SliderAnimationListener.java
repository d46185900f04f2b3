/*
 * When the animation it listens to ends, it resets the thumb inset and starts a 110 ms glide of
 * thumbX from where it is to the x of points[toValue], updated by SliderAnimationUpdater. That
 * animator is stored in slider.animator in place of the old one.
 */
package listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import animation.SliderAnimationUpdater;

import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;

/**
 * Once the thumb of a TimeSlider has shrunk, slides it to the stop toValue at full size, and tells
 * the slider's listener the new value.
 */
public final class SliderAnimationListener extends AnimatorListenerAdapter {
    public final TimeSlider slider;
    public final int toValue;

    public SliderAnimationListener(TimeSlider slider, int toValue) {
        this.slider = slider;
        this.toValue = toValue;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Full size again: the enlarged thumb is drawn once thumbX reaches the stop.
        slider.thumbInset = 0;
        slider.animator = ValueAnimator.ofFloat(slider.thumbX, slider.points[toValue].x);
        slider.animator.setDuration(110);
        slider.animator.setInterpolator(slider.interpolator);
        slider.animator.addUpdateListener(new SliderAnimationUpdater(slider, 0));
        slider.animator.start();
        if (slider.valueChangeListener != null) {
            // The listener hears toValue as the glide starts, not when it ends; with no listener
            // set only the glide happens.
            slider.valueChangeListener.onValueChanged(toValue);
        }
    }
}
