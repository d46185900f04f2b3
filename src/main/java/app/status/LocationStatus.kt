/*
 * Exposes whether location is switched on as a LocationConfig built afresh on every read of
 * settings.config; LocationManagerCompat answers on older releases too, and a missing service
 * counts as off.
 */
package app.status

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import androidx.media3.common.f
import app.config2.LocationConfig

/** The location setting that the mandatory location settings conditions read (settings.config). */
class LocationStatus(private val context: Context) : f() {

    val settings = Settings()

    inner class Settings {
        // Read when asked, so a condition sees the setting as it is now.
        val config: Any
            get() = LocationConfig(
                (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)
                    ?.let { LocationManagerCompat.isLocationEnabled(it) } ?: false
            )
    }
}
