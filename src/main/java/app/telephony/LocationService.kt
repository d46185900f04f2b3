/*
 * A LiveData that emits a LocationLoadingState built from LocationManagerCompat's enabled check.
 * The receiver is registered only between onActive and onInactive, that is, while at least one
 * observer is active. Each broadcast recomputes the value instead of reading the intent.
 */
package app.telephony

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import settings.LocationLoadingState

/**
 * Whether the device's location is switched on, kept up to date from the system's
 * PROVIDERS_CHANGED broadcast while anyone observes.
 */
class LocationService(context: Context) : LiveData<LocationLoadingState>() {
    /**
     * Using the application context means this object holds no Activity alive.
     */
    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            update()
        }
    }

    fun addObserver(observer: Observer<LocationLoadingState>) {
        // An observer added this way is always active, so the receiver stays registered until that
        // observer is removed.
        observeForever(observer)
    }

    override fun onActive() {
        appContext.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        // Emits once on activation, since the setting may have changed while no receiver was
        // listening.
        update()
    }

    override fun onInactive() {
        appContext.unregisterReceiver(receiver)
    }

    /** Whether location is switched on now, asked of the system rather than the last value heard. */
    fun isLocationAvailable(): Boolean = LocationManagerCompat.isLocationEnabled(locationManager)

    private fun update() {
        // The value is set directly, so this must run on the main thread, where the receiver's
        // broadcasts arrive by default.
        value = LocationLoadingState(isLocationAvailable())
    }
}
