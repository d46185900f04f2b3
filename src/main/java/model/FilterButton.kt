package model

import android.widget.TextView
import app.map2.MapFilter

/**
 * One of the map screen's filter buttons and the filter it selects.
 */
data class FilterButton(val view: TextView, val filter: MapFilter)
