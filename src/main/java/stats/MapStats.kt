package stats

/**
 * The header figures of the map screen: how many tests, at how many places, and the share of
 * them made on a mobile connection (0..1).
 */
data class MapStats(
    val testsCount: Long,
    val locationsCount: Long,
    val percentCellData: Float
)
