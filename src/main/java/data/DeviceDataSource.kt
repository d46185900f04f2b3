package data

import androidx.media3.common.f

/**
 * A device event (boot, shutdown, a Wi-Fi scan's results) that a DeviceEventTrigger waits for; the
 * broadcast of the event tells it (m()).
 */
class DeviceDataSource : f()
