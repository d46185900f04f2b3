package settings

/**
 * Whether the device's location is switched on, as the location settings report it.
 */
data class LocationLoadingState(val isLocationEnabled: Boolean)
