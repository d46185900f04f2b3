package app.result

/**
 * The light sensor's last reading and its accuracy.
 */
class LightSensorInfo(
    val light: Float? = null,
    val lightAccuracy: Int? = null,
)
