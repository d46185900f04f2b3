/*
 * Permission status reporting that the user picked the given city.
 */
package app.permissions

import app.cities.City

data class CitySelectedState(
    val city: City
) : PermissionStatus()
