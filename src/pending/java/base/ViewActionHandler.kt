/*
 * Optional map hooks with no-op defaults, so implementers override only what they need.
 */
package base

/**
 * A map page that draws overlays: it can redraw them and clear the map. A page without overlays
 * keeps the empty defaults.
 */
interface ViewActionHandler {
    fun refreshTileOverlay() {}

    fun clearMap() {}
}
