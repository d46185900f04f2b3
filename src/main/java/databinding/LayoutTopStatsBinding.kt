package databinding

import android.widget.TextView

/**
 * The value views of the map screen's stats header, which UpdateHeaderStats writes to.
 */
class LayoutTopStatsBinding(
    val tvTopStatsPercentCellValue: TextView,
    val tvTopStatsPercentWifiValue: TextView,
    val tvTopStatsPlacesValue: TextView,
    val tvTopStatsTestsValue: TextView
)
