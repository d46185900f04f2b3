/*
 * Draws a horizontal track with one dot and label per entry and lets the user pick an entry by
 * tapping. The constructor reads the labels and theme colours. onMeasure places each dot in points
 * and sets thumbX to the selected dot, and onDraw renders from those fields, doing nothing until
 * the view has been measured. Selection changes go through animateToValue, which starts an
 * animator whose update and end listeners are handed this view, or through setValue, which moves
 * the thumb straight to its dot.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.ui.AppUtils;
import app.ui.listeners.SearchResourceIds;

import androidx.core.content.res.ResourcesCompat;

import animation.SliderAnimationUpdater;

import listeners.SliderAnimationListener;

import callbacks.TimeSliderValueListener;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import app.util.Logger2;

public class TimeSlider extends View implements View.OnTouchListener {

  public static final int DEFAULT_COLOR = Color.parseColor("#FF213453");
  public static final CharSequence[] LABELS = {"Today", "1 week", "1 month", "3 months"};

  /**
   * Both stay 0 until onMeasure runs; onDraw, animateToValue and setValue check them to tell
   * whether points hold positions yet.
   */
  public float viewHeight = 0;
  public float viewWidth = 0;
  public int fontResId = R.font.oxygen;
  public int color = Color.WHITE;
  public int foregroundColor = DEFAULT_COLOR;
  public int circleRadius = 0;
  public int padding = 0;
  public int textSize = 10;

  /**
   * This is the selected entry, kept between 0 and points.length - 1 by animateToValue and
   * setValue.
   */
  public int index = 0;
  public float thumbInset = 0;
  /**
   * This is the thumb's horizontal pixel position; the active line ends here, and dots at or left
   * of it are drawn in the active colour.
   */
  public float thumbX = 0;

  public boolean enabled = true;

  public PointF[] points;
  public CharSequence[] labels = LABELS;

  /**
   * One Paint is shared by every drawing step, so onDraw sets colour and style again before each
   * one.
   */
  public final Paint paint;
  public TimeSliderValueListener valueChangeListener;
  public final Interpolator interpolator;

  public ValueAnimator positionAnimator;
  public ValueAnimator animator;

  public TimeSlider(Context context, AttributeSet attrs) {
    super(context, attrs);

    final TypedArray entriesArray = context
        .obtainStyledAttributes(attrs, new int[] { android.R.attr.entries });

    // If the entries attribute is missing, labels stays LABELS and points is sized for those
    // defaults; any other error is only logged here.
    try {
      final CharSequence[] entries = entriesArray.getTextArray(0);
      if (entries != null) labels = entries;
      points = new PointF[labels.length];
    } catch (Exception e) {
      Logger2.logErrorWithTag(e, "TimeSlider");
    } finally {
      entriesArray.recycle();
    }

    final TypedArray themeArray = context.getTheme().obtainStyledAttributes(attrs, SearchResourceIds.sliderAttrs, 0, 0);
    try {

      // These are indexes into SearchResourceIds.sliderAttrs: 0 is the start index, 1 the active
      // colour, 2 the track colour, 3 the font resource and 4 the text size.
      color = themeArray.getColor(1, Color.WHITE);
      foregroundColor = themeArray.getColor(2, DEFAULT_COLOR);
      index = themeArray.getInteger(0, 0);
      textSize = themeArray.getInteger(4, 10);
      fontResId = themeArray.getInteger(3, R.font.oxygen);


    } finally {
      themeArray.recycle();
    }

    setOnTouchListener(this);
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(AppUtils.dpToPx(getContext(), 3));
    paint.setColor(color);
    paint.setStrokeCap(Paint.Cap.ROUND);

    interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
  }

  public final void animateToValue(final int toValue) {

    if (index == toValue) return;
    if (toValue < 0 || toValue > (points.length - 1)) return;

    // index is set before any animation, so getValue reports the new entry at once; before
    // measuring only index changes, and onMeasure later puts the thumb on that dot.
    index = toValue;

    if (viewHeight == 0 && viewWidth == 0) return;

    // Animates from 0 to padding - circleRadius, which is 12 dp minus 7 dp once measured, over 110
    // ms.
    positionAnimator = ValueAnimator.ofFloat(0, padding - circleRadius);
    positionAnimator.setDuration(110);
    positionAnimator.setInterpolator(interpolator);
    positionAnimator.addUpdateListener(new SliderAnimationUpdater(this, 3));
    positionAnimator.addListener(new SliderAnimationListener(this, toValue));
    positionAnimator.start();
  }

  public int getValue() {
    return index;
  }

  @Override public final boolean isEnabled() {
    return enabled;
  }

  @Override public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (viewHeight == 0 || viewWidth == 0) return;

    // Draw background line
    paint.setColor(foregroundColor);
    paint.setStyle(Paint.Style.STROKE);
    // The track runs between the first and last dot positions, at the height of the dot centres.
    canvas.drawLine(padding * 2, padding + circleRadius, viewWidth - (padding * 2), padding + circleRadius, paint);

    // Draw central dots
    paint.setColor(foregroundColor);
    paint.setStyle(Paint.Style.FILL);
    for (PointF point : points) {
      canvas.drawCircle(point.x, point.y, circleRadius, paint);
    }

    // Draw active line
    paint.setColor(color);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawLine(points[0].x, points[0].y, thumbX, points[index].y, paint);

    // Draw shadow under the selected dot
    paint.setColor(color);
    paint.setStyle(Paint.Style.FILL);
    // This is true only when the thumb is within half a pixel of the selected dot, so the shadow
    // and the large dot show once the thumb has settled.
    if (points[index].x >= thumbX - .5F && points[index].x <= thumbX + .5F) {

      // The centre sits 0.1 * padding below the dot and the radius is 1.1 * padding - thumbInset;
      // with padding 24 px that is 2.4 px lower and 26.4 - thumbInset.
      RadialGradient gradient = new RadialGradient(points[index].x, (padding * 1.1F) - padding + points[index].y,
          (1.1F * padding) - thumbInset, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
      paint.setShader(gradient);

      canvas.drawCircle(points[index].x, (1.1F * padding) - padding + points[index].y, (1.1F * padding) - thumbInset,
          paint);
      paint.setShader(null);
    }

    // Draw Previous active dots
    for (PointF point : points) {
      // The paint is still set to fill with the active colour from the shadow step.
      if (point.x <= thumbX) {
        canvas.drawCircle(point.x, point.y, circleRadius, paint);
      }
    }

    // Draw second active dot
    if (points[index].x >= thumbX - .5F && points[index].x <= thumbX + .5F) {
      canvas.drawCircle(points[index].x, points[index].y, padding - thumbInset, paint);
    }

    // Draw Text
    final Rect bounds = new Rect();
    paint.setTextSize(textSize);

    if (fontResId > 0) {
      Typeface typeface = ResourcesCompat.getFont(getContext(), fontResId);
      paint.setTypeface(typeface);
    }

    for (int i = 0; i < labels.length; i++) {
      final String label = labels[i].toString();
      paint.getTextBounds(label, 0, label.length(), bounds);
      // With bottom at 0 the height covers only the part above the baseline, and that height sets
      // how far the label drops below its dot.
      bounds.bottom = 0;
      canvas.drawText(label, (points[i].x - (bounds.width() / 2)), points[i].y + padding + (bounds.height() * 1.5F),
          paint);
    }
  }

  @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    circleRadius = AppUtils.dpToPx(getContext(), 7);
    padding = AppUtils.dpToPx(getContext(), 12);

    textSize = Application.instance.getApplicationContext().getResources().getDimensionPixelSize(R.dimen.small);
    paint.setTextSize(textSize);
    // Measure points
    points[0] = new PointF(padding * 2, padding + circleRadius);
    for (int i = 1; i < (labels.length - 1); i++) {
      // With width 1000, padding 24 px and four labels, the dots land at 48, 24 + 952/3 ≈ 341.3,
      // 658.7 and 952.
      points[i] = new PointF(padding + ((viewWidth - (padding * 2)) / (labels.length - 1) * i),
          padding + circleRadius);
    }
    points[labels.length - 1] = new PointF(viewWidth - (padding * 2), padding + circleRadius);

    // Snaps the thumb to the selected dot, so a value chosen before measuring is shown.
    thumbX = points[index].x;

    invalidate();
  }

  @Override public final boolean onTouch(final View v, final MotionEvent event) {
    if (!enabled) return false;

    // Returning true for every event while enabled keeps the gesture coming to this view, but only
    // ACTION_UP selects an entry.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      // View-relative X is compared with view-relative bounds.
      final float touchX = event.getX();
      final int length = labels.length;
      int i = 0;
      while (i < length) {

        if (i == 0) {
          // Buckets are viewWidth / length wide, shifted right by padding; with width 1000, four
          // labels and padding 24, taps up to 274 pick 0, up to 524 pick 1, up to 774 pick 2 and
          // beyond that pick 3.
          if (touchX <= (padding + (viewWidth / length * (i + 1)))) {
            animateToValue(i);
          }
        } else if (touchX > (padding + (viewWidth / length * i)) &&
            touchX <= (padding + (viewWidth / length * (i + 1)))) {
          animateToValue(i);
        }

        i++;
      }
    }

    return true;
  }

  public void setColor(int color) {
    this.color = color;
    postInvalidate();
  }

  @Override public void setEnabled(boolean b) {
    // Only sets the flag that isEnabled and onTouch read.
    this.enabled = b;
  }

  public void setForegroundColor(int color) {
    this.foregroundColor = color;
    postInvalidate();
  }

  public void setOnTimeSliderValueChange(TimeSliderValueListener listener) {
    this.valueChangeListener = listener;
  }

  public void setValue(int value) {
    if (index == value || value < 0 || value > (points.length - 1)) return;

    index = value;
    // Unlike animateToValue, this jumps with no animation; before measuring only index is stored.
    if (viewWidth != 0 && viewHeight != 0) thumbX = points[value].x;

    postInvalidate();
  }
}
