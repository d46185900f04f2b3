/*
 * Action carrying the filter button that was selected.
 */
package map

import model.FilterButton

data class UpdateFilterSelected(val filter: FilterButton) : MapViewAction()
