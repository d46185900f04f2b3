/*
 * Badge view: a TextView that paints a filled circle under its text. setPerformance chooses the
 * circle colour, text colour and text from one PerformanceRating, and the circle keeps the poor
 * colour until a rating is set.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import app.ui.ThemeColors;

import meteor.test.and.grade.internet.connection.speed.R;

import performance.PerformanceRating;

/**
 * Text on a filled circle, the rating badge under each gauge and on each app tile. setPerformance
 * colours the circle and the text after the rating and writes the rating's name.
 */
public class CircularTextView extends TextView
{
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(ThemeColors.INSTANCE.getColorPoor());
        // Centred gravity keeps the text in the middle of the circle drawn in onDraw.
        setGravity(Gravity.CENTER);
    }

    /** A null rating is shown as poor, as ThemeColors does. */
    public void setPerformance(PerformanceRating rating) {
        ThemeColors colors = ThemeColors.INSTANCE;
        // The circle colour is asked for with the rating as given, before null is replaced, so
        // ThemeColors receives null itself.
        circlePaint.setColor(colors.getColorForPerformance(rating));
        if (rating == null) {
            rating = PerformanceRating.POOR;
        }
        switch (rating) {
            case ROCKET:
                setTextColor(colors.getColorRocketText());
                setText(R.string.performance_rocket);
                break;
            case AWESOME:
                setTextColor(colors.getColorAwesomeText());
                setText(R.string.performance_awesome);
                break;
            case VERY_GOOD:
                setTextColor(colors.getColorVeryGoodText());
                setText(R.string.performance_very_good);
                break;
            case OK:
                setTextColor(colors.getColorOkText());
                setText(R.string.performance_ok);
                break;
            // POOR and any rating not listed above land here and get the poor text and colour.
            default:
                setTextColor(colors.getColorPoorText());
                setText(R.string.performance_poor);
                break;
        }
        invalidate();
    }

    /** Bold text for the small badges of an app's activities, normal text otherwise. */
    public void setStyle(boolean bold) {
        // A null typeface with a style makes TextView use the default family in that style.
        setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle goes under the text, centred and as large as the shorter side.
        float radius = Math.min(getWidth(), getHeight()) / 2.0f;
        // Example: a 40 by 30 px view gets a circle of radius 15 centred at (20, 15).
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
