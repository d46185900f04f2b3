/*
 * Looks up the clicked adapter item by its position and passes it to the search card's
 * onItemSelected callback. Nothing happens when no callback is set.
 */
package app.ui.listeners

import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchItemClickListener(
    private val searchCardView: SearchCardView
) : OnItemClickListener {
    override fun onItemClick(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        val selectedCity = adapterView.adapter.getItem(position)
        searchCardView.onItemSelected?.invoke(selectedCity!!)
    }
}
