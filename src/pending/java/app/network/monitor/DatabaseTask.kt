/*
 * Runs one location step on the owning LocationRepository, picked by kind: kind 0 refreshes the
 * cached last location, kind 1 resets the source and requests updates when permission is held, and
 * any other kind resets and starts the tracker, or reports an error without permission.
 */
package app.network.monitor

import app.tasks.DeviceLocationTracker

import java.util.Objects

class DatabaseTask(
    @JvmField val owner: LocationRepository,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                owner.lastLocation = owner.fetchLatestLocation()
                Objects.toString(owner.lastLocation)
            }
            1 -> {
                if (owner.permissionChecker.hasPermission()) {
                    owner.locationSource.reset()
                    owner.requestLocationUpdates()
                }
            }
            else -> {
                if (!owner.permissionChecker.hasPermission()) {
                    owner.reportError("Cannot initialise for new location request")
                } else {
                    owner.locationSource.reset()
                    (owner.requestHandler as DeviceLocationTracker).startTracking()
                }
            }
        }
    }
}
