/*
 * Connects the filter dialog's operator radio group to the coverage map. The checked button's tag
 * gives the operator, and its network id is written into the shared FilterSettings before the view
 * model is asked to update, so the update reads the new operator.
 */
package coverage

import android.widget.RadioGroup
import filters.FilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

/**
 * An operator picked in the filter dialog: its id goes into the filter, and the map is redrawn for
 * it. Each radio button carries its OperatorNetwork as tag.
 */
class NetworkCheckedListener(
    private val filterSettings: FilterSettings,
    private val fragment: CoverageMapFragment
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Nothing changes when the checked id has no view or its tag is not an OperatorNetwork.
        // For example, clearCheck reports -1, which finds no view.
        val operator = group.findViewById<android.view.View>(checkedId)?.tag as? OperatorNetwork ?: return
        filterSettings.operatorId = operator.networkId
        fragment.viewModel.updateNetworkFilter()
    }
}
