/*
 * Applies the filter at index when a filter button is clicked. If it differs from the view model's
 * selected filter, its value is saved under pref_map_filter and every button is reset to the
 * normal white style. The button that holds the chosen filter then triggers tracking, an
 * UpdateFilterSelected event and a stats reload.
 */
package app.map

import android.graphics.Color
import android.view.View
import model.FilterButton
import map.UpdateFilterSelected
import app.map2.MonsterPreferences
import app.ui.Analytics
import meteor.test.and.grade.internet.connection.speed.R

/** Performs refresh action when the user click on one of the filters.*/
class FilterClickListener(
    private val fragment: MapFragment,
    private val filters: ArrayList<FilterButton>,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val viewModel = fragment.viewModel
        val filter = filters[index].filter
        // Clicking the filter that is already selected writes nothing, restyles nothing and
        // reloads nothing.
        if (viewModel.loadSelectedFilter() != filter) {
            MonsterPreferences.getPreferences().edit()
                .putInt("pref_map_filter", filter.value).apply()
            for (it in filters) {
                // The clicked button is reset too; this loop sets no selected look itself.
                it.view.setBackgroundResource(R.drawable.button_white_toggle_normal)
                it.view.setTextColor(Color.WHITE)
                // If two buttons held the same filter, each would trigger its own event, tracking
                // call and reload.
                if (filter == it.filter) {
                    Analytics.INSTANCE.trackEvent(
                        "map_and_stats_fragment", "filter_map",
                        filter.name
                    )
                    viewModel.postEvent(UpdateFilterSelected(it))
                    viewModel.loadStatsForFilter()
                }
            }
        }
    }
}
