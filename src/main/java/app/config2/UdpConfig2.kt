package app.config2

/**
 * One UDP test; the four verification settings are null when the config leaves them out.
 */
data class UdpConfig2(
    val echoFactor: Int,
    val localPort: Int,
    val numberPacketsToSend: Int,
    val packetHeaderSizeBytes: Int,
    val payloadLengthBytes: Int,
    val remotePort: Int,
    val targetSendRateKbps: Int,
    val testName: String,
    val url: String,
    val verificationVersion: Int?,
    val verificationPacketEncryption: Int?,
    val verificationPacketsToSend: Int?,
    val verificationPacketsSpacing: Int?
)
