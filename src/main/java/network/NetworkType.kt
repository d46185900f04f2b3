/*
 * The only values TagInfo's networkType can hold, NONE included.
 */
package network

/**
 * The kind of connection the device is on, as TelephonyNetworkMonitor reports it in TagInfo.
 */
enum class NetworkType {
    NONE,
    WIFI,
    MOBILE
}
