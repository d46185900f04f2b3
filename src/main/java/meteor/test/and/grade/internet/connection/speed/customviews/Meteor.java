/*
 * Draws a meteor: a ring at one edge of the view with five tail lines streaming away from it, and
 * makes it fly by sliding the whole drawing back into place again and again. onMeasure fixes the
 * size, the ring radius and the gradient shader. setValue turns a level into a travel distance and
 * a pass length. start posts fly on the handler, and each pass animates flightOffset from travel
 * to 0, calling invalidate so onDraw translates the canvas. Each pass then reposts itself until
 * stop clears running. The tails use fillPaint with the gradient shader; the ring uses strokePaint
 * in color.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import transitions.ColorTransition;

import animators.AnimationUpdateListener;

import java.util.Random;

import app.ui.listeners.SearchResourceIds;
import utils.HashUtils;

public class Meteor extends View
{
    /**
     * Ring stroke width in dp. The constructor scales it by display density, except in edit mode.
     */
    private static final float TRAIL_WIDTH = 6.0f;
    /**
     * Posted by start and by each fly pass. removeCallbacks in stop matches this same instance, so
     * it has to stay one final object.
     */
    public final Runnable animationTask;
    /** How far the drawing is shifted back along the flight path, eased to 0 by each pass. */
    public float flightOffset;
    public final Paint fillPaint;
    public int height;
    public int width;
    /**
     * Length of one flight pass in ms, which is also the delay before the next pass. setValue sets
     * it, and fly raises it to at least 1.
     */
    public int animationDelay;
    public final Handler handler;
    public int backgroundColor;
    public float headWidth;
    public final Interpolator interpolator;
    public final Random random;
    /**
     * Five tail lengths in px, each from 0 to 249, filled at random in the constructor.
     */
    public final float[] tailLengths;
    /**
     * Scratch coordinates that onDraw overwrites for each line; no value is carried from one frame
     * to the next.
     */
    public float tempX;
    public float tempY;
    public float trailWidth;
    /**
     * Distance in px that each pass starts from, set by setValue. At 0 the meteor stays still.
     */
    public int travel;
    public Position position;
    /**
     * Half the short side minus half the trail width, set in onMeasure.
     */
    public float radius;
    public final Paint strokePaint;
    /**
     * Ring diameter, recorded by setValue and subtracted from the travel span.
     */
    public int margin;
    public int color;
    public int gradientColor;
    /**
     * True while the pass loop is scheduled; fly returns at once when it is false.
     */
    public boolean running;
    public int colorAnimationTime;

    public Meteor(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        position = Position.TOP;
        height = 0;
        width = 0;
        trailWidth = TRAIL_WIDTH;
        headWidth = 2.5f;
        radius = 0.0f;
        tailLengths = new float[5];
        color = 0;
        gradientColor = 0;
        backgroundColor = 0;
        animationDelay = 500;
        colorAnimationTime = 900;
        random = new Random();
        handler = new Handler();
        tempX = 0.0f;
        tempY = 0.0f;
        travel = 0;
        margin = 0;
        running = false;
        animationTask = this::fly;
        // Edit mode skips the attribute and density lookups, so a layout preview keeps the raw
        // defaults.
        if (!isInEditMode()) {
            TypedArray attributes = paramContext.getTheme().obtainStyledAttributes(paramAttributeSet, SearchResourceIds.buttonAttrs, 0, 0);
            try {
                // Attribute index 1 is the ring color. Index 0 is the gradient end.
                color = attributes.getColor(1, Color.WHITE);
                gradientColor = attributes.getColor(0, Color.BLUE);
                // Both widths are dp values scaled to px. For example, density 2 gives a 12 px
                // trail and a 5 px head stroke.
                trailWidth = TRAIL_WIDTH * paramContext.getResources().getDisplayMetrics().density;
                headWidth = 2.5f * paramContext.getResources().getDisplayMetrics().density;
                Drawable background = getBackground();
                // Only a plain color background is copied, because onDraw fills it with drawColor
                // on every frame. Any other background leaves backgroundColor at 0.
                if ((background instanceof ColorDrawable)) {
                    backgroundColor = ((ColorDrawable) background).getColor();
                }
                // Attribute 2 defaults to 0, which setPosition maps to TOP.
                setPosition(attributes.getInteger(2, 0));
            } finally {
                attributes.recycle();
            }
        }
        // The head width must already be final here, because the stroke width is copied once.
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(headWidth);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(trailWidth);
        strokePaint.setColor(color);
        for (int i = 0; i < 5; ++i)
            tailLengths[i] = random.nextInt(250);
        // accelerate_cubic starts each pass slowly and speeds up as flightOffset nears 0, so the
        // meteor arrives at its fastest.
        interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_cubic);
    }

    /**
     * Builds a diagonal gradient over the whole view from color to gradientColor. The direction
     * follows position: BOTTOM runs from bottom-left to top-right, RIGHT from top-right to
     * bottom-left, and TOP and LEFT from top-left to bottom-right. It reads the current width and
     * height, so it has to be rebuilt after measuring.
     */
    private Shader getShader()
    {
        switch (position.getValue())
        {
            default:
                throw new IllegalArgumentException("Position wrong");
            case 3:
                return new LinearGradient(0.0f, 0.0f, width, height, color, gradientColor, Shader.TileMode.CLAMP);
            case 2:
                return new LinearGradient(width, 0.0f, 0.0f, height, color, gradientColor, Shader.TileMode.CLAMP);
            case 1:
                return new LinearGradient(0.0f, height, width, 0.0f, color, gradientColor, Shader.TileMode.CLAMP);
            case 0:
                return new LinearGradient(0.0f, 0.0f, width, height, color, gradientColor, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Maps 1 to BOTTOM, 2 to RIGHT and 3 to LEFT; any other integer gives TOP.
     */
    private void setPosition(int paramInt)
    {
        switch (paramInt)
        {
            default:
                position = Position.TOP;
                return;
            case 1:
                position = Position.BOTTOM;
                return;
            case 2:
                position = Position.RIGHT;
                return;
            case 3:
                position = Position.LEFT;
        }
    }

    /**
     * Runs a 0 to 1 progress over colorAnimationTime ms and hands each frame, with the transition
     * from the current color to variableColor, to the listener.
     */
    public final void animateColor(final int variableColor)
    {
        final ColorTransition colorTransition = new ColorTransition(color, variableColor);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(colorAnimationTime);
        valueAnimator.addUpdateListener(new AnimationUpdateListener(this,colorTransition,1));
        valueAnimator.start();
    }

    /**
     * Only fillPaint, which draws the tails, takes the shader; the ring is stroked in the plain
     * color.
     */
    public final void updateShader()
    {
        Shader shader = getShader();
        fillPaint.setShader(shader);
    }

    public final void start()
    {
        // Calling stop first clears running and the queued pass. Without it, the running check
        // would ignore a start made while already running; with it, start always restarts with one
        // animationTask queued.
        stop();
        if ((handler != null) && (!running))
        {
            running = true;
            handler.post(animationTask);
        }
    }

    public final void stop()
    {
        if ((handler != null) && (running))
        {
            if (animationTask == null) {
                return;
            }
            running = false;
            // Only the queued next pass is removed. A pass animator that has already started keeps
            // easing flightOffset to 0.
            handler.removeCallbacks(animationTask);
        }
    }

    /**
     * One pass of the flight: the drawing starts travel px behind its resting place, away from the
     * ring's side, and eases in head first over animationDelay ms. While running, the next pass is
     * posted as this one ends.
     */
    private void fly()
    {
        // A call after stop does nothing and posts no further pass, which ends the loop.
        if (!running)
            return;
        // travel and animationDelay are read fresh on each pass, so a setValue change takes effect
        // from the next pass.
        ValueAnimator pass = ValueAnimator.ofFloat(travel, 0.0f);
        pass.setDuration(Math.max(animationDelay, 1));
        pass.setInterpolator(interpolator);
        pass.addUpdateListener(animation -> {
            flightOffset = (Float) animation.getAnimatedValue();
            invalidate();
        });
        pass.start();
        // Posted with the same delay as the pass length, so passes follow each other back to back.
        // At setValue 2 and above both are clamped to 1 ms.
        handler.postDelayed(animationTask, Math.max(animationDelay, 1));
    }

    @Override
    public final void onDraw(Canvas paramCanvas)
    {
        super.onDraw(paramCanvas);
        // The ring leads: the drawing is shifted towards the tails' side by the flight offset.
        if (width > height)
            paramCanvas.translate(position == Position.LEFT ? flightOffset : -flightOffset, 0.0f);
        else
            paramCanvas.translate(0.0f, position == Position.TOP ? flightOffset : -flightOffset);
        // Until onMeasure has run both sizes are 0, so nothing beyond the translation happens.
        if ((height != 0) && (width != 0))
        {
            paramCanvas.drawColor(backgroundColor);
            // Wide view: the meteor flies horizontally, otherwise vertically
            if (width > height)
            {
                // The ring sits at the left, centred at (height/2, height/2), because height/2
                // equals radius plus half the trail width. The tails run rightwards.
                if (position == Position.LEFT)
                {
                    tempX = radius;
                    tempY = fillPaint.getStrokeWidth();
                    // The top tail hugs the top edge and starts 1.5 head widths to the right of
                    // radius.
                    paramCanvas.drawLine(tempX + fillPaint.getStrokeWidth() * 1.5f, HashUtils.strokeOffset(2.0f, tempY, fillPaint), fillPaint.getStrokeWidth() + tempX + tailLengths[0], HashUtils.strokeOffset(2.0f, tempY, fillPaint), fillPaint);
                    // The 0 degree tail starts at the ring's rightmost point; the 34 and -34
                    // degree tails start on the circle just below and just above it.
                    tempX = (float)((height / 2) + radius * Math.cos(Math.toRadians(0)));
                    tempY = (float)((height / 2) + radius * Math.sin(Math.toRadians(0.00)));
                    paramCanvas.drawLine(tempX, tempY, tempX + tailLengths[1], tempY, fillPaint);
                    tempX = (float)((height / 2) + radius * Math.cos(Math.toRadians(34.00)));
                    tempY = (float)((height / 2) + radius * Math.sin(Math.toRadians(34.00)));
                    paramCanvas.drawLine(tempX, tempY, tempX + tailLengths[2], tempY, fillPaint);
                    tempX = (float)((height / 2) + radius * Math.cos(Math.toRadians(-34.00)));
                    tempY = (float)((height / 2) + radius * Math.sin(Math.toRadians(-34.00)));
                    paramCanvas.drawLine(tempX, tempY, tempX + tailLengths[3], tempY, fillPaint);
                    tempX = radius;
                    tempY = height - fillPaint.getStrokeWidth();
                    paramCanvas.drawLine(tempX + fillPaint.getStrokeWidth() * 1.5f, tempY + fillPaint.getStrokeWidth() / 2.0f, fillPaint.getStrokeWidth() + tempX + tailLengths[4], tempY + fillPaint.getStrokeWidth() / 2.0f, fillPaint);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(color);
                    paramCanvas.drawCircle(radius + strokePaint.getStrokeWidth() / 2.0f, height / 2, radius, strokePaint);
                }
                else {
                    // Every wide position other than LEFT lands here: the ring centre moves to
                    // width - height/2 and every tail is drawn leftwards.
                    tempX = (HashUtils.strokeOffset(2.0f, width - radius, fillPaint));
                    tempY = (fillPaint.getStrokeWidth() / 2.0f);
                    paramCanvas.drawLine(tempX, tempY, tempX - tailLengths[0], tempY, fillPaint);
                    tempX = (float)((width - height / 2) - radius * Math.cos(Math.toRadians(0)));
                    tempY = (float)((height / 2) + radius * Math.sin(Math.toRadians(0.00)));
                    paramCanvas.drawLine(tempX, tempY, tempX - tailLengths[1], tempY, fillPaint);
                    tempX = (float)((width - height / 2) - radius * Math.cos(Math.toRadians(-34.00)));
                    tempY = (float)((height / 2) + radius * Math.sin(Math.toRadians(-34.00)));
                    paramCanvas.drawLine(tempX, tempY, tempX - tailLengths[2], tempY, fillPaint);
                    tempX = (float)((width - height / 2) - radius * Math.cos(Math.toRadians(34.00)));
                    tempY = (float)((height / 2) + radius * Math.sin(Math.toRadians(34.00)));
                    paramCanvas.drawLine(tempX, tempY, tempX - tailLengths[3], tempY, fillPaint);
                    tempX = (HashUtils.strokeOffset(2.0f, width - radius, fillPaint));
                    tempY = (height - fillPaint.getStrokeWidth());
                    paramCanvas.drawLine(tempX, tempY + fillPaint.getStrokeWidth() / 2.0f, tempX - tailLengths[4], tempY + fillPaint.getStrokeWidth() / 2.0f, fillPaint);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(color);
                    paramCanvas.drawCircle(HashUtils.strokeOffset(2.0f, width - radius, strokePaint), height / 2, radius, strokePaint);
                }
            } else if (position == Position.TOP) {
                tempX = 0.0f;
                tempY = (width / 2);
                paramCanvas.drawLine(tempX + fillPaint.getStrokeWidth() / 2.0f, HashUtils.strokeOffset(4.0f, tempY, fillPaint), tempX + fillPaint.getStrokeWidth() / 2.0f, HashUtils.strokeOffset(4.0f, tempY, fillPaint) + tailLengths[0], fillPaint);
                tempX = (float)((width / 2) + radius * Math.cos(Math.toRadians(90)));
                tempY = (float)((width / 2) + radius * Math.sin(Math.toRadians(90)));
                paramCanvas.drawLine(tempX, HashUtils.strokeOffset(4.0f, tempY, fillPaint), tempX, HashUtils.strokeOffset(4.0f, tempY, fillPaint) + tailLengths[1], fillPaint);
                tempX = (float)((width / 2) + radius * Math.cos(Math.toRadians(57.5)));
                tempY = (float)((width / 2) + radius * Math.sin(Math.toRadians(57.5)));
                paramCanvas.drawLine(tempX, HashUtils.strokeOffset(4.0f, tempY, fillPaint), tempX, HashUtils.strokeOffset(4.0f, tempY, fillPaint) + tailLengths[2], fillPaint);
                tempX = (float)((width / 2) + radius * Math.cos(Math.toRadians(122.5)));
                tempY = (float)((width / 2) + radius * Math.sin(Math.toRadians(122.5)));
                paramCanvas.drawLine(tempX, HashUtils.strokeOffset(4.0f, tempY, fillPaint), tempX, HashUtils.strokeOffset(4.0f, tempY, fillPaint) + tailLengths[3], fillPaint);
                // The outer tails sit at the left and right edges, each inset by half a head
                // width.
                tempX = width - fillPaint.getStrokeWidth();
                tempY = (float)((width / 2) + radius * Math.sin(Math.toRadians(0.00)));
                paramCanvas.drawLine(tempX + fillPaint.getStrokeWidth() / 2.0f, HashUtils.strokeOffset(4.0f, tempY, fillPaint), tempX + fillPaint.getStrokeWidth() / 2.0f, HashUtils.strokeOffset(4.0f, tempY, fillPaint) + tailLengths[4], fillPaint);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                paramCanvas.drawCircle(width / 2, radius + strokePaint.getStrokeWidth() / 2.0f, radius, strokePaint);
            } else {
                // Every tall position other than TOP lands here. Y values are mirrored as height -
                // tempY, so the ring sits at the bottom and the tails run upward.
                tempX = 0.0f;
                tempY = (height - width / 2);
                paramCanvas.drawLine(tempX + fillPaint.getStrokeWidth() / 2.0f, HashUtils.strokeOffset(4.0f, tempY, fillPaint), tempX + fillPaint.getStrokeWidth() / 2.0f, HashUtils.strokeOffset(4.0f, tempY, fillPaint) - tailLengths[0], fillPaint);
                tempX = (float)((width / 2) + radius * Math.cos(Math.toRadians(90)));
                tempY = (float)((width / 2) + radius * Math.sin(Math.toRadians(90)));
                paramCanvas.drawLine(tempX, HashUtils.strokeOffset(4.0f, height - tempY, fillPaint), tempX, HashUtils.strokeOffset(4.0f, height - tempY, fillPaint) - tailLengths[1], fillPaint);
                tempX = (float)((width / 2) + radius * Math.cos(Math.toRadians(57.5)));
                tempY = (float)((width / 2) + radius * Math.sin(Math.toRadians(57.5)));
                paramCanvas.drawLine(tempX, HashUtils.strokeOffset(4.0f, height - tempY, fillPaint), tempX, HashUtils.strokeOffset(4.0f, height - tempY, fillPaint) - tailLengths[2], fillPaint);
                tempX = (float)((width / 2) + radius * Math.cos(Math.toRadians(122.5)));
                tempY = (float)((width / 2) + radius * Math.sin(Math.toRadians(122.5)));
                paramCanvas.drawLine(tempX, HashUtils.strokeOffset(4.0f, height - tempY, fillPaint), tempX, HashUtils.strokeOffset(4.0f, height - tempY, fillPaint) - tailLengths[3], fillPaint);
                tempX = width - fillPaint.getStrokeWidth();
                tempY = (float)((width / 2) + radius * Math.sin(Math.toRadians(0.00)));
                paramCanvas.drawLine(tempX + fillPaint.getStrokeWidth() / 2.0f, HashUtils.strokeOffset(4.0f, height - tempY, fillPaint), tempX + fillPaint.getStrokeWidth() / 2.0f, HashUtils.strokeOffset(4.0f, height - tempY, fillPaint) - tailLengths[4], fillPaint);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                paramCanvas.drawCircle(width / 2, HashUtils.strokeOffset(2.0f, height - radius, strokePaint), radius, strokePaint);
            }
        }
    }

    @Override
    public final void onMeasure(int paramInt1, int paramInt2)
    {
        width = MeasureSpec.getSize(paramInt1);
        height = MeasureSpec.getSize(paramInt2);
        setMeasuredDimension(width, height);
        super.onMeasure(paramInt1, paramInt2);
        // With height 100 and a 12 px trail, radius is 44, so the stroke reaches 44 + 6 = 50,
        // exactly half the short side.
        if (width > height) {
            radius = (height / 2 - trailWidth / 2.0f);
        } else {
            radius = (width / 2 - trailWidth / 2.0f);
        }
        // Rebuilt here because the gradient spans width and height.
        updateShader();
        invalidate();
    }

    public void setColor(int paramInt)
    {
        color = paramInt;
        // onDraw reads color for the ring on every frame, so only the shader needs rebuilding
        // here.
        updateShader();
    }

    public void setColorAnimationTime(int paramInt)
    {
        colorAnimationTime = paramInt;
    }

    public void setGradientColor(int paramInt)
    {
        gradientColor = paramInt;
        updateShader();
    }

    public void setValue(int paramInt)
    {
        // This needs the measured size and radius. Before layout the call is dropped and travel
        // keeps its old value.
        if ((height == 0) || (width == 0))
            return;
        int max = Math.max(width, height);
        int i = (int)(max * 0.8f);
        margin = (int)(radius * 2.0f);
        if (paramInt < 0)
            paramInt = 0;
        // Higher levels give shorter passes: 0 gives 200 ms, 1 gives 100 ms, and 2 or more gives 0
        // or less, which fly clamps to 1 ms.
        animationDelay = 200 - paramInt * 100;
        // For a 1000x100 view at density 2: i = 800, radius = 44 and margin = 88. Level 1 travels
        // 712 px and level 2 travels 1424 px.
        travel = (int)(paramInt * (i - margin));
    }

    /**
     * The integer codes match the layout attribute read by setPosition and the cases in getShader.
     */
    public enum Position {
        TOP(0),
        BOTTOM(1),
        RIGHT(2),
        LEFT(3);
        private int value;

        /**
         * sets position
         *
         * @param value 0,1,2,3
         */
        Position(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
