package app.result

/**
 * The bytes, packets and drops sent and received on Wi-Fi and cellular since the last reading
 * (DT_DELTA_) and in total (DT_TOT_), and the interval between the readings.
 */
class TrafficDelta(
    val txBytesWifi: Long? = null,
    val rxBytesWifi: Long? = null,
    val txBytesCell: Long? = null,
    val rxBytesCell: Long? = null,
    val interval: Long? = null,
    val txDropsWifi: Long? = null,
    val txPacketsWifi: Long? = null,
    val txDropsCell: Long? = null,
    val txPacketsCell: Long? = null,
    val rxDropsWifi: Long? = null,
    val rxPacketsWifi: Long? = null,
    val rxDropsCell: Long? = null,
    val rxPacketsCell: Long? = null,
    val totTxDropsWifi: Long? = null,
    val totTxPacketsWifi: Long? = null,
    val totTxDropsCell: Long? = null,
    val totTxPacketsCell: Long? = null,
    val totRxDropsWifi: Long? = null,
    val totRxPacketsWifi: Long? = null,
    val totRxDropsCell: Long? = null,
    val totRxPacketsCell: Long? = null,
    val totRxBytesCell: Long? = null,
    val totRxBytesWifi: Long? = null,
    val totTxBytesCell: Long? = null,
    val totTxBytesWifi: Long? = null,
)
