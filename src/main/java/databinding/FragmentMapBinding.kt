package databinding

import android.widget.RelativeLayout
import app.icmp.StatsLayoutBinding
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Views of the map screen (fragment_map) that MapFragment keeps while its view exists.
 */
class FragmentMapBinding(
    val root: RelativeLayout,
    val fabLocation: FloatingActionButton,
    val layoutGpsSwitchedOn: LayoutGpsSwitchedOnBinding,
    val layoutNoPermission: StatsLayoutBinding,
    val layoutTopStats: LayoutTopStatsBinding,
    val mapContainerLayout: LinearLayoutCompat,
    val tvAllResults: TextView,
    val tvBestResult: TextView,
    val tvWorstResult: TextView
)
