package coverage

import android.widget.CompoundButton
import filters.FilterSettings
import mapstate.NetworkTypeNotSelected

/**
 * A network type ticked or unticked in the filter dialog (kind 0 2G/3G, 1 4G, 2 5G). The last
 * ticked type cannot be unticked: it is ticked again and the map says a type is needed.
 */
class FilterCheckListener(
    private val fragment: CoverageMapFragment,
    private val filterSettings: FilterSettings,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> filterSettings.show2g3g = isChecked
            1 -> filterSettings.show4g = isChecked
            else -> filterSettings.show5g = isChecked
        }
        if (!filterSettings.show2g3g && !filterSettings.show4g && !filterSettings.show5g) {
            button.isChecked = true
            // CompoundButton does not call its listener again from inside it, so the type is put
            // back in the filter here, and the card's label follows.
            onCheckedChanged(button, true)
            fragment.viewModel.postUpdate(NetworkTypeNotSelected)
            return
        }
        fragment.viewModel.updateNetworkFilter()
    }
}
