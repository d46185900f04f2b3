package callbacks;

/**
 * Told the stop that the user picked on a TimeSlider, once the slider has moved to it.
 */
public interface TimeSliderValueListener {
    void onValueChanged(int value);
}
