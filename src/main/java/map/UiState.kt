/*
 * Carries the whole map screen state as a single MapUpdate.
 */
package map

data class UiState(val state: MapAndStatsUiState) : MapUpdate()
