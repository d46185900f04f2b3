package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: how often location updates are wanted.
 */
public final class LocationRequest {
    private long intervalMillis = 60_000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        // A negative interval is kept here, whereas the real setInterval throws
        // IllegalArgumentException.
        intervalMillis = millis;
        return this;
    }

    public long getInterval() {
        return intervalMillis;
    }
}
