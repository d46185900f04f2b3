/*
 * Wraps two Android calls that exist only from API level 29: reading a boolean from a Parcel, and
 * saving a CoordinatorLayout's attribute data for a styleable.
 */
package telemetry.data;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import meteor.test.and.grade.internet.connection.speed.R;

public abstract class CompatUtils {
    /**
     * Reads one boolean and discards it, so the parcel's read position moves past that value.
     */
    public static void skipBoolean(Parcel parcel) {
        parcel.readBoolean();
    }

    public static void saveCoordinatorStyleData(CoordinatorLayout coordinatorLayout, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray) {
        coordinatorLayout.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, R.attr.coordinatorLayoutStyle, 0);
    }
}
