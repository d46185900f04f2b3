/*
 * Holds a star-projected item list, an integer completion-method code and three boolean flags.
 */
package app.config2

data class UdpConfig(
    val udpConfigItems: List<*>,
    val packetSendingOffsetEnabled: Boolean,
    val testCompletionMethod: Int,
    val createPacketsBeforeTest: Boolean,
    val stopRunningBackgroundTest: Boolean
)
