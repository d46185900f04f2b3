package app.config2

/**
 * Wi-Fi scan limits; the information-element limits are -1 when not set.
 */
data class WifiScanConfig(
    val count: Int,
    val sameLocationIntervalMs: Long,
    val enableInformationElements: Boolean,
    val informationElementsCount: Int,
    val informationElementsByteLimit: Int
)
