/*
 * Keeps two lists. items is the pool searched in, and the ArrayAdapter's own list is what the
 * dropdown shows. clear and addAll are redirected to the pool, and only publishResults changes the
 * shown list through super, so loading cities never disturbs the open suggestions. bounds is set
 * from outside and read once per search.
 */
package coverage

import android.content.Context
import android.widget.ArrayAdapter
import android.widget.Filter
import app.cities.City
import com.google.android.gms.maps.model.LatLng

/**
 * Suggestions for the coverage map's city search: the cities whose name starts with the typed text,
 * the ones nearest the map's centre (bounds) first, at most 20.
 */
class SearchViewAdapter(
    context: Context,
    private val items: ArrayList<Any>
) : ArrayAdapter<Any>(context, android.R.layout.simple_dropdown_item_1line, ArrayList<Any>()) {

    /** The map's centre when the camera last settled; null until then. */
    var bounds: LatLng? = null

    /** Replaces the cities searched in; the suggestions stay until the next search. */
    override fun clear() {
        // Only the pool is emptied here; the shown list is untouched.
        items.clear()
    }

    override fun addAll(collection: Collection<Any>) {
        items.addAll(collection)
    }

    private val filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // The query is trimmed and lowercased, so " Pra" matches "Prague". An empty or null
            // query yields no suggestions.
            val text = constraint?.toString()?.trim()?.lowercase().orEmpty()
            // bounds is copied once, so every city in a search is ranked against the same centre.
            val centre = bounds
            // Ranking uses squared degree distance. With the centre at (50, 14), a city at (51,
            // 15) scores 1 + 1 = 2. With no centre every score is 0, and the stable sort keeps the
            // pool's order.
            val found = if (text.isEmpty()) emptyList() else items.filterIsInstance<City>()
                .filter { it.city.lowercase().startsWith(text) || it.cityASCII.lowercase().startsWith(text) }
                .sortedBy { city ->
                    if (centre == null) 0.0
                    else (city.lat - centre.latitude) * (city.lat - centre.latitude) +
                        (city.lng - centre.longitude) * (city.lng - centre.longitude)
                }
                .take(20)
            return FilterResults().also {
                it.values = found
                it.count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Notification is paused so that clear and addAll don't each redraw; the list is
            // redrawn once, at the end.
            setNotifyOnChange(false)
            super@SearchViewAdapter.clear()
            // Results that are not a List show as no suggestions.
            super@SearchViewAdapter.addAll((results?.values as? List<Any>).orEmpty())
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = filter
}
