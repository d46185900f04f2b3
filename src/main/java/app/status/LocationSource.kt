/*
 * Compares the newest last-known fix across providers with a task's last successful run time.
 */
package app.status

import android.content.Context
import android.location.LocationManager
import androidx.media3.common.f
import task.ScheduledTask

/** The device's locations, as the location improved and expired conditions read them. */
class LocationSource(private val context: Context) : f() {

    /**
     * Whether the device has a location newer than the task's last successful run: the last known
     * location of any provider, none without the permission to read it.
     */
    fun isLocationImproved(task: ScheduledTask): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        val newest = try {
            // allProviders includes disabled providers; each fix's time is in epoch ms, the newest
            // wins, and no fixes at all give null.
            locationManager.allProviders.mapNotNull { locationManager.getLastKnownLocation(it)?.time }.maxOrNull()
        } catch (e: SecurityException) {
            null
        }
        // E.g. a fix at 1,000 against a last success at 900 gives true; equal times give false.
        return newest != null && newest > task.schedule.lastSuccessfulExecutionTime
    }
}
