/*
 * Callers pass one of the two patterns, with the state's toString() text, to findInt.
 */
package parser

/**
 * Reads a number out of a ServiceState's text, whose getters for it are hidden: the NR state
 * (NetworkRegistrationInfo NR_STATE_*) and the NR frequency range (ServiceState
 * FREQUENCY_RANGE_*, 4 being mmWave), which the 5G mmWave check reads as the network type.
 */
object ServiceStateRegex {
    const val NR_STATE_PATTERN = "nrState=(\\d+)"
    /**
     * For example, text holding nrFrequencyRange=3 gives 3; a missing key, or digits too long for
     * an Int, gives null.
     */
    const val NETWORK_TYPE_PATTERN = "nrFrequencyRange=(\\d+)"

    // The first group of the first match, null when the text has none.
    @JvmStatic
    fun findInt(text: String, pattern: String): Int? = Regex(pattern).find(text)?.groupValues?.get(1)?.toIntOrNull()
}
