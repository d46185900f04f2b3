/*
 * Holds a polygon as one outer ring of points plus any hole rings.
 */
package app.geo

import java.util.ArrayList

data class RingPolygon(
    val outer: List<GeoPoint>,
    val holes: ArrayList<List<GeoPoint>>
)
