package app.result

/**
 * The connection a result was taken on: its id, when it started and the bytes sent and received
 * since, as TelemetryMapper writes them (the CONNECTION_ keys).
 */
class DatabaseHelper(
    val id: String? = null,
    val startTime: Long? = null,
    val deltaBytesTx: Long? = null,
    val deltaBytesTxWifi: Long? = null,
    val deltaBytesTxCell: Long? = null,
    val deltaBytesRx: Long? = null,
    val deltaBytesRxWifi: Long? = null,
    val deltaBytesRxCell: Long? = null,
)
