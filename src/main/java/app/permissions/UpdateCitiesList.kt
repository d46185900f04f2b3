/*
 * Update carrying the city list for the search field.
 */
package app.permissions

import app.cities.City

data class UpdateCitiesList(val cityList: ArrayList<City>) : PermissionStatus()
