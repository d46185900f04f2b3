/*
 * Gathers the settings for a packet test against a list of servers; the four verification fields
 * are nullable, so each may be absent.
 */
package app.config2

data class ServerResponseTestConfig(
    val testServers: ArrayList<ServerResponseTestServer>,
    val packetSizeBytes: Int,
    val packetCount: Int,
    val timeoutMs: Long,
    val packetDelayMs: Int,
    val port: Int,
    val testServerDefault: String,
    val randomizePayload: Boolean,
    val verificationVersion: Int?,
    val verificationPacketsToSend: Int?,
    val verificationPacketsSpacing: Int?,
    val verificationPacketEncryption: Int?
)
