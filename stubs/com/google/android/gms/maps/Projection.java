package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Maps' Projection: the region around the camera that a square map would
 * show at the camera's zoom (360 degrees of longitude at zoom 0, half as many per zoom level).
 */
public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(LatLng target, float zoom) {
        double half = 180d / Math.pow(2d, zoom);
        double north = Math.min(85d, target.latitude + half / 2d);
        double south = Math.max(-85d, target.latitude - half / 2d);
        // Beyond ±180 these are kept as they are, since this LatLng does not wrap longitudes as
        // the real one does.
        double west = target.longitude - half;
        double east = target.longitude + half;
        visibleRegion = new VisibleRegion(new LatLng(south, west), new LatLng(south, east),
                new LatLng(north, west), new LatLng(north, east));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
