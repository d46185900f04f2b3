/*
 * Each read of location builds a new Location with the provider name "city", so changes made to
 * one never reach the next.
 */
package app.cities

import android.location.Location

/**
 * A city from the bundled city list; state is filled only for the United States. The search field
 * shows toString().
 */
data class City(
    val country: String,
    val city: String,
    val cityASCII: String,
    val state: String,
    val lat: Double,
    val lng: Double,
) {
    /** Where the coverage map moves to when this city is picked. */
    val location: Location
        get() = Location("city").also {
            it.latitude = lat
            it.longitude = lng
        }

    /**
     * An empty state gives "Paris, France"; a filled one gives "Austin, Texas, United States".
     */
    override fun toString(): String =
        if (state.isEmpty()) "$city, $country" else "$city, $state, $country"
}
