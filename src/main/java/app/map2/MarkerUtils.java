/*
 * Places speed test results on a Google map as rating icons and moves the camera around them. The
 * map field is assigned from outside after construction, and every method that touches it does
 * nothing while it is null. Markers made by addMarker are kept in markers, keyed by result id, so
 * clearMarkers can take them off again. Icons come from the single icon factory built in the
 * constructor.
 */
package app.map2;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.ui.AppUtils;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import model.SpeedTestResult;

import java.util.HashMap;
import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import performance.AppEntry;
import performance.PerformanceConfig;
import performance.PerformanceRating;

import app.util.Logger2;

public final class MarkerUtils
{
    public static final LatLng DEFAULT_POSITION = new LatLng(51.5323345,-0.1059633);

    public final HashMap markers;
    public final MarkerIconFactory iconFactory;
    /**
     * The constructor leaves this null; it must be set before addMarker or any camera method has
     * an effect.
     */
    public GoogleMap map;

    public MarkerUtils(ContextWrapper context){

        this.markers = new HashMap<>();

        MarkerIconFactory markerHolder = new MarkerIconFactory();

        try {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            markerHolder.view = layoutInflater.inflate(R.layout.marker_normal, null);
            // With no parent the view has no layout params, which setText reads once it was measured.
            markerHolder.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } catch (NullPointerException e){
            // If inflation fails here, the factory is still kept without the inflated view, so the
            // helper is still built.
            Logger2.logErrorWithTag(e, "MarkerUtils");
        }

        this.iconFactory = markerHolder;

    }

    public final Marker addMarker(SpeedTestResult result, float rank) {
        // A result at exactly 0,0 is treated as having no location, and no marker is made.
        if ( result == null || ( result.latitude == 0.0d && result.longitude == 0.0d ) ) return null;

        if (this.map == null) return null;

        String label = result.name;

        PerformanceConfig config = Application.getPerformanceConfig();

        config.loadConfig();

        // The rating picks the icon and is taken from the requirements only after loadConfig has
        // run.
        PerformanceRating rating = AppEntry.getRating(config.requirements, result);


        final Random random = AppUtils.random;

        // Small random offset so markers at the same location don't fully overlap
        final double latAdj = 1.4E-4D * random.nextDouble() - 7.0E-5D;
        // Each offset lies in [-7E-5, 7E-5) degrees; a nextDouble() of 0.25 gives 3.5E-5 - 7E-5 =
        // -3.5E-5.
        final double lonAdj = 1.4E-4D * random.nextDouble() - 7.0E-5D;

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(result.latitude + latAdj, result.longitude + lonAdj));
        markerOptions.icon(this.iconFactory.createIcon(label, rating));
        // Markers with a higher rank are drawn above those with a lower one.
        markerOptions.zIndex(rank);

        Marker marker = this.map.addMarker( markerOptions );

        // Stores the result on the marker, so code holding only the Marker can read it back with
        // getTag().
        marker.setTag( result );

        markers.put(result.id, marker );

        return marker;
    }

    public final void animateCameraTo(SpeedTestResult result, int duration) {
        if ( ( result != null ) && ( ( result.latitude != 0.0d ) || ( result.longitude != 0.0d ) ) && this.map != null ){

            // Moving the target 0.0012 degrees north leaves the result's point a little below the
            // centre of the view at zoom 12.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom( new LatLng( result.latitude + 0.0012d, result.longitude ), 12 );

            // A positive duration sets the animation length in milliseconds; zero or less uses the
            // map's default animation.
            if (duration > 0) {
                this.map.animateCamera(update, duration, null );
            } else  {
                this.map.animateCamera(update);
            }
        }
    }

    /** Takes every marker this helper added off the map and forgets them. */
    public final void clearMarkers() {
        for (Object marker : markers.values()) {
            ((Marker) marker).remove();
        }
        markers.clear();
    }

    /** Moves the camera to the default position at zoom 12, as when the map is first shown. */
    public final void moveToDefaultPosition() {
        if (this.map != null) {
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_POSITION, 12));
        }
    }

    /** Centres the camera on the given position at zoom 12. */
    public final void centerMap(LatLng position) {
        if (this.map != null) {
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 12));
        }
    }
}
