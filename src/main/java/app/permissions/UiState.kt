/*
 * Update wrapping the whole coverage map state for the screen to render.
 */
package app.permissions

data class UiState(val state: CoverageMapUiState) : PermissionStatus()
