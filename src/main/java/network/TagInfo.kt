package network

/**
 * The connection the device is on: ConnectivityManager's type (-1 for none), the kind of network,
 * the radio subtype (-1 when unknown), the Wi-Fi name and the mobile operator's name.
 * TelephonyNetworkMonitor updates one instance in place and publishes it on every change.
 */
class TagInfo(
    var connectionType: Int,
    var networkType: NetworkType,
    var networkSubtype: Int,
    var ssid: String?,
    var operatorName: String?
)
