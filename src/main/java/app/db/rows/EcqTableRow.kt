/*
 * Holds one stored result of a network quality test run. It carries per-metric measurements with
 * their status codes, signal strength, position and the details of the connection the test ran on.
 */
package app.db.rows

/**
 * Jitter and packetDiscard have no status field, unlike the other measured values.
 */
data class EcqTableRow(
    val id: Long,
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
    val lat: Double,
    val lng: Double,
    val ecqTestType: Int,

    val connectionId: String,
    val connectionStartDate: Long,
    val connectionSsid: String,
    val connectionAccessPoint: String,
    val connectionTechnology: Int,
)
