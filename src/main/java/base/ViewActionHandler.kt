package base

/**
 * Marks a screen that carries out the one-off actions its view model posts (permission requests,
 * selections); BaseFragment hands them to handleViewAction. A map screen that draws overlays can
 * also redraw them and clear the map; a screen without overlays keeps the empty defaults.
 */
interface ViewActionHandler {
    fun refreshTileOverlay() {}

    fun clearMap() {}
}
