package app.geo

/**
 * One point of a ring of a region's polygon, made from the GeoJSON pair (longitude, latitude).
 */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double
)
