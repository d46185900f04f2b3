/*
 * Records one test run's outcome: measured values with matching status codes, signal and location
 * readings, and details of the connection it ran on.
 */
package app.config2

/**
 * executionDate and connectionStartDate are Long values, while jitter and packetDiscard have no
 * status field of their own.
 */
data class EcqResultItem(
    val taskName: String,
    val executionDate: Long,
    val connectionType: Int,
    val download: Double,
    val downloadTestStatus: Int,
    val upload: Double,
    val uploadTestStatus: Int,
    val latency: Double,
    val latencyTestStatus: Int,
    val jitter: Double,
    val packetDiscard: Double,
    val icmp: Double,
    val icmpTestStatus: Int,
    val rssi: Int,
    val latitude: Double,
    val longitude: Double,
    val ecqTestType: EcqTestType,
    val connectionId: String,
    val connectionStartDate: Long,
    val connectionSsid: String,
    val connectionAccessPoint: String,
    val connectionTechnology: Int
)
