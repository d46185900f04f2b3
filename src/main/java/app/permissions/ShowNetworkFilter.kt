/*
 * Event asking the screen to show the filter with the current settings and the operator list.
 */
package app.permissions

import filters.FilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

data class ShowNetworkFilter(
    val filterSettings: FilterSettings,
    val operatorList: ArrayList<OperatorNetwork>
) : PermissionState()
