package app.status

import androidx.media3.common.f

/** The device state that the network connected and disconnected conditions read. */
class NetworkStatus(val connectivity: NetworkConnectivity) : f()
