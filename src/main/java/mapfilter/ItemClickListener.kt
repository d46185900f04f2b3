/*
 * Casts the picked item to City and posts a CitySelectedState through the fragment's view model;
 * an item of another type throws ClassCastException.
 */
package mapfilter

import app.cities.City
import app.permissions.CitySelectedState
import coverage.CoverageMapFragment

/**
 * A suggestion picked in the coverage map's city search (kind 1): the map moves to that city.
 */
class ItemClickListener(
    private val fragment: CoverageMapFragment,
    private val kind: Int
) : Function1<Any, Unit> {
    override fun invoke(item: Any) {
        fragment.viewModel.postUpdate(CitySelectedState(item as City))
    }
}
