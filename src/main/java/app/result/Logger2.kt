package app.result

/**
 * The signal strength of the serving radio (SignalStrength) as TelemetryMapper writes it.
 */
class Logger2(
    val gsmSignalStrength: Int? = null,
    val gsmBitErrorRate: Int? = null,
    val cdmaDbm: Int? = null,
    val cdmaEcio: Int? = null,
    val evdoDbm: Int? = null,
    val evdoEcio: Int? = null,
    val evdoSnr: Int? = null,
    val signalStrengthString: String? = null,
    val signalStrengthTime: Long? = null,
)
