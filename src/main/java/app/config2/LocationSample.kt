package app.config2

/**
 * A location fix as the SDK keeps it (LocationAndTaskMapper's location mode): where and when it
 * was fixed (utcEpochMillis, elapsedRealtimeMillis), when it was mapped (rowTimestampMillis), and
 * the optional altitude and accuracy figures, null where the device level or the fix has none.
 */
data class LocationSample(
    val latitude: Double,
    val longitude: Double,
    val provider: String,
    val elapsedRealtimeMillis: Long,
    val rowTimestampMillis: Long,
    val utcEpochMillis: Long,
    val altitude: Double,
    val speed: Float,
    val bearing: Float,
    val accuracy: Float,
    val satellites: Int,
    val isMock: Boolean,
    val mslAltitudeMeters: Double?,
    val mslAltitudeAccuracyMeters: Float?,
    val verticalAccuracyMeters: Float?,
)
