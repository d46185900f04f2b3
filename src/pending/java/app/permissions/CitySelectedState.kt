package app.permissions

import filters.City

/**
 * Event carrying the city the user picked.
 */
data class CitySelectedState(
    val city: City
) : PermissionStatus()
