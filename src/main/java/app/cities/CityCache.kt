/*
 * cities is created empty and filled in place by the loader; readers see whatever has been added
 * so far.
 */
package app.cities

import android.content.Context
import repositories.CityRepository

/**
 * Keeps the cities read from the bundled list (R.raw.worldcities); it is filled once, on first use,
 * by the coverage map's view model.
 */
class CityCache(val context: Context) : CityRepository {
    val cities = ArrayList<City>()
}
