/*
 * Update carrying the filter settings that are now selected.
 */
package app.permissions

import filters.FilterSettings

data class UpdateFilterSelected(
    val filterSettings: FilterSettings
) : PermissionStatus()
