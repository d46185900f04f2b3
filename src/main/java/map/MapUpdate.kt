package map

/**
 * A state update the map view model posts for MapFragment to render.
 */
abstract class MapUpdate
