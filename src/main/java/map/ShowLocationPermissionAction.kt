package map

/**
 * Asks the map screen to request the location permission.
 */
object ShowLocationPermissionAction : MapViewAction()
