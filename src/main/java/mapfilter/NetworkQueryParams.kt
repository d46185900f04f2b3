package mapfilter

/**
 * The visible part of the coverage map and its zoom, with the network types and operators to ask
 * for there.
 */
data class NetworkQueryParams(
    val north: Double,
    val east: Double,
    val south: Double,
    val west: Double,
    val zoom: Float,
    val networkTypes: List<String>,
    val operatorIds: List<Int>
)
