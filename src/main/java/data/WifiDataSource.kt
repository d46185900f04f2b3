package data

import androidx.media3.common.f
import app.status.NetworkConnectivity

/** The Wi-Fi connection that the Wi-Fi connected conditions read (wifiMonitor). */
class WifiDataSource(val wifiMonitor: NetworkConnectivity) : f()
