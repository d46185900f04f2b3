package map

/**
 * A one-off action the map view model posts for MapFragment to carry out.
 */
abstract class MapViewAction
