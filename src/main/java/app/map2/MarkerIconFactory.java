/*
 * Renders the one shared view into a new bitmap on each call. It sets the label, tints the
 * background, measures the view at its natural size, lays it out, draws it onto an ARGB_8888
 * bitmap and wraps that as a marker icon.
 */
package app.map2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import performance.PerformanceRating;

/**
 * Draws marker icons from the inflated marker_normal view: the result's label on a background
 * tinted by its rating.
 */
public final class MarkerIconFactory {
    /** ARGB tint of each rating, AWESOME first, in PerformanceRating order. */
    private static final int[] RATING_COLORS = {0xFF2E7D32, 0xFF7CB342, 0xFFFBC02D, 0xFFE53935, 0xFF8E24AA};

    /** The inflated marker_normal view; null when it couldn't be inflated. */
    public View view;

    public final BitmapDescriptor createIcon(String label, PerformanceRating rating) {
        View markerView = this.view;
        if (markerView == null) {
            // Without a view, the map's stock marker is used, with no label or tint.
            return BitmapDescriptorFactory.defaultMarker();
        }
        if (markerView instanceof TextView) {
            ((TextView) markerView).setText(label);
        }
        // A result without a rating keeps the plain background.
        if (rating != null) {
            // mutate() gives this view's background its own drawable state, so the tint stays off
            // other users of the same drawable. The colour is picked by ordinal, so RATING_COLORS
            // has to stay in PerformanceRating order.
            markerView.getBackground().mutate().setTint(RATING_COLORS[rating.ordinal()]);
        }
        // UNSPECIFIED lets the view take the size it asks for. max(1, …) keeps the bitmap at least
        // 1×1, since createBitmap rejects a zero width or height.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        markerView.measure(spec, spec);
        int width = Math.max(1, markerView.getMeasuredWidth());
        int height = Math.max(1, markerView.getMeasuredHeight());
        markerView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        markerView.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
