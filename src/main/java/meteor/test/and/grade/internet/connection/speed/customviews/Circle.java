/*
 * Custom ring gauge. Setters store a field and invalidate, while the two animators change value
 * and color frame by frame. On each draw, onDraw derives the ring geometry, the fill fraction and
 * the three texts from the view's current size. Numbers go through decimalFormat, except latency,
 * which is written as a whole number with the ms unit. valueText is fixed as soon as a value is
 * shown, while value itself may still be animating toward it.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Gauge of one measurement: a ring filled clockwise from the top in proportion to value / maxValue,
 * with the value and its unit in the middle and a label above them. Ping is drawn the other way
 * round: the lower the latency, the fuller the ring.
 */
public class Circle extends View
{
    /** Pattern of the number shown for values under 100; larger ones drop the decimals. */
    public String decimalPattern = "0.0";
    /**
     * Built once from decimalPattern, so changing decimalPattern afterwards has no effect here.
     * setNumberFormat replaces it, but only for values shown after that call.
     */
    public NumberFormat decimalFormat = new DecimalFormat(decimalPattern);
    public float value = 0.0f;
    public float maxValue = 1.0f;
    public float minValue = 0.0f;
    /** The awesome latency; a ping at or below it fills the ring. */
    public float maxAwesomePingValue = 0.0f;
    public int color = Color.GRAY;
    /** The theme's text colour unless set. */
    public int textColor;
    public int colorChangeAnimationTime = 900;
    public String unit = "";
    public String label = "";
    public String valueText = "";
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ringBounds = new RectF();
    public ValueAnimator valueAnimator;
    public ValueAnimator colorAnimator;

    public Circle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The attribute array is recycled right after, as TypedArray requires; Color.BLACK is the
        // fallback when the theme has no textColorPrimary.
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        textColor = theme.getColor(0, Color.BLACK);
        theme.recycle();
        // Applies the initial grey to both paints so the track is coloured before any colour is
        // set.
        setColor(color);
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getMinValue() {
        return minValue;
    }

    public NumberFormat getNumberFormat() {
        return decimalFormat;
    }

    public void setNumberFormat(NumberFormat numberFormat) {
        decimalFormat = numberFormat;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /** Sets the fill and the number at once, without animation. */
    public void setValue(float value) {
        if (valueAnimator != null) {
            // Cancelling first stops a running fill from overwriting the new value on its next
            // frame.
            valueAnimator.cancel();
        }
        this.value = value;
        valueText = decimalFormat.format(value);
        invalidate();
    }

    /** Shows a new measurement: the number changes at once and the fill runs to it. */
    public void showValue(float newValue) {
        valueText = decimalFormat.format(newValue);
        // animateFill starts from the current value, so a fill still running continues from where
        // it is, not from its old target.
        animateFill(newValue);
    }

    /** Shows the latency in ms as text only; the fill stays as set by setValue. */
    public void setPingValue(long latency) {
        valueText = String.valueOf(latency);
        unit = getContext().getString(R.string.ms);
        invalidate();
    }

    /**
     * Shows a measured latency: the ring is full at or below the awesome latency and empties as the
     * latency grows by maxValue beyond it.
     */
    public void showLatency(long latency) {
        setPingValue(latency);
        // Example: with maxValue 100 and an awesome latency of 20, a latency of 50 targets 70,
        // drawn 70% full. A latency of 10 targets 110, drawn full; 150 targets -30, drawn empty
        // when minValue is 0.
        animateFill(maxValue - (latency - maxAwesomePingValue));
    }

    public void setMaxAwesomePingValue(float maxAwesomePingValue) {
        this.maxAwesomePingValue = maxAwesomePingValue;
    }

    public void setColor(int color) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        this.color = color;
        ringPaint.setColor(color);
        trackPaint.setColor(color);
        // 0x33 is 51 of 255, so the track is the ring colour at about 20% opacity. setColor also
        // resets alpha, which is why the alpha is set after it.
        trackPaint.setAlpha(0x33);
        invalidate();
    }

    public void setColorChangeAnimationTime(int time) {
        colorChangeAnimationTime = time;
    }

    /** Runs to the new colour over colorChangeAnimationTime; the same colour changes nothing. */
    public void updateColor(int newColor) {
        // color changes on every frame of a running animation, so the comparison is made with the
        // colour shown at that moment.
        if (newColor != color) {
            animateColor(newColor);
        }
    }

    public void animateColor(int newColor, int time) {
        colorChangeAnimationTime = time;
        animateColor(newColor);
    }

    public void animateColor(int newColor) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        // The start colour is taken now, so an interrupted animation restarts from the in-between
        // colour it had reached.
        final int from = color;
        colorAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        colorAnimator.setDuration(colorChangeAnimationTime);
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        colorAnimator.addUpdateListener(animation -> {
            int current = (Integer) evaluator.evaluate(animation.getAnimatedFraction(), from, newColor);
            color = current;
            ringPaint.setColor(current);
            trackPaint.setColor(current);
            trackPaint.setAlpha(0x33);
            invalidate();
        });
        colorAnimator.start();
    }

    private void animateFill(float target) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        valueAnimator = ValueAnimator.ofFloat(value, target);
        // Every fill animation lasts 600 ms, whatever the distance.
        valueAnimator.setDuration(600);
        valueAnimator.addUpdateListener(animation -> {
            value = (Float) animation.getAnimatedValue();
            invalidate();
        });
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        // Nothing is drawn until layout has given the view a size.
        if (size == 0) {
            return;
        }
        // Example: a 280 px square gives a 20 px stroke, and the oval is inset by 10 px on each
        // side so the whole stroke stays inside the view.
        float stroke = size / 14.0f;
        ringPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2.0f + stroke / 2.0f;
        float top = (getHeight() - size) / 2.0f + stroke / 2.0f;
        ringBounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawOval(ringBounds, trackPaint);
        // The fill is kept between minValue and maxValue, so an out-of-range value draws an empty
        // or a full ring.
        float fraction = maxValue > 0.0f ? Math.max(minValue, Math.min(value, maxValue)) / maxValue : 0.0f;
        canvas.drawArc(ringBounds, -90.0f, 360.0f * fraction, false, ringPaint);

        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        textPaint.setColor(textColor);
        // At 280 px, the number is 70 px high with its baseline about 23 px below centre. The unit
        // and label are 28 px, placed 70 px below and about 47 px above centre.
        textPaint.setTextSize(size / 4.0f);
        canvas.drawText(valueText, centerX, centerY + size / 12.0f, textPaint);
        textPaint.setTextSize(size / 10.0f);
        canvas.drawText(unit, centerX, centerY + size / 4.0f, textPaint);
        canvas.drawText(label, centerX, centerY - size / 6.0f, textPaint);
    }
}
