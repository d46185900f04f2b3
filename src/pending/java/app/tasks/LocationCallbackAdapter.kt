/*
 * Routes each location result by kind: kinds 0 and 1 both hand it to
 * DeviceLocationTracker.handleLocationResult with owner as the tracker, and any other kind sends
 * the last entry, or null, to the owner's listener.
 */
package app.tasks

import android.location.Location

import com.google.android.gms.location.LocationResult

import app.location.LocationDataSource
import app.location.LocationUpdateReceiver
import app.results.LocationCallbackBase

class LocationCallbackAdapter(
	val owner: Any?,
	val kind: Int,
) : LocationCallbackBase() {
	override fun onLocationResult(result: LocationResult) {
		// Each branch casts owner, so owner's type must match kind or a ClassCastException is
		// thrown; in the last branch a null listener means nothing is delivered.
		when (kind) {
			0 -> {
				DeviceLocationTracker.handleLocationResult(owner as DeviceLocationTracker, result)
			}
			1 -> {
				DeviceLocationTracker.handleLocationResult(owner as DeviceLocationTracker, result)
			}
			else -> {
				(owner as LocationDataSource).listener?.let { vm ->
					(vm as LocationUpdateReceiver).onLocation(result.c.lastOrNull() as Location?)
				}
			}
		}
	}
}
