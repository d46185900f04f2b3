/*
 * Constants in declaration order, UNKNOWN at ordinal 0 up to FIVE_G at 6, with THREE_POINT5_G and
 * IWLAN placed between the whole generations.
 */
package app.network

/**
 * The generation of a mobile network type (TelephonyManager.NETWORK_TYPE_*), as
 * Logger2.networkGenerationOf gives it; the speed test's network id tracker weighs a change of
 * generation by it (FIVE_G as it weighs UNKNOWN), and the network generation conditions read it.
 */
enum class NetworkGeneration {
    UNKNOWN,
    TWO_G,
    THREE_G,
    THREE_POINT5_G,
    FOUR_G,
    IWLAN,
    FIVE_G
}
