package app.config2

/**
 * Sampling settings. No code in this source reads them, so they are named by their position.
 */
data class SamplingConfig(
    val value0: Int,
    val value1: Int,
    val value2: Int
)
