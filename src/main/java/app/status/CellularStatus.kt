package app.status

import androidx.media3.common.f

/** The device state that the cellular connected and disconnected conditions read. */
class CellularStatus(val connectivity: NetworkConnectivity) : f()
