package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationCallback: told of each location update.
 */
public abstract class LocationCallback {
    /**
     * The real class also has onLocationAvailability, which this stub lacks.
     */
    public void onLocationResult(LocationResult result) {
    }
}
