package app.map2;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Click listener that always tells the map that the click is "consumed", i.e. not to follow
 * through with the default behavior.
 */
public final class MarkerClickConsumer implements GoogleMap.OnMarkerClickListener {
    /**
     * Returning true stops the map from centring on the marker and opening its info window.
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        return true;
    }
}
