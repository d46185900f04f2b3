/*
 * Update carrying the header figures that loadStats computes.
 */
package map

import stats.MapStats

data class UpdateHeaderStats(val headerStates: MapStats) : MapUpdate()
