/*
 * Reports whether GPS or network location is enabled, as LiveData of LocationLoadingState. When
 * the first observer becomes active, onActive publishes the current answer and registers a
 * receiver for provider-change broadcasts. Each broadcast recomputes the same check and sets value
 * again. When the last observer leaves, onInactive unregisters the receiver, so broadcasts are
 * heard only while something observes. An observer added through addListener keeps the data active
 * until removeListener removes it.
 */
package app.telephony

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import settings.LocationLoadingState

/**
 * Whether the device's location is switched on, as live data: observers hear the current value and
 * each change of the location providers.
 */
class LocationService(private val context: Context) : LiveData<LocationLoadingState>() {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Recomputes from both providers instead of reading the intent, so each broadcast
            // yields the whole current state. It runs on the main thread because no handler is
            // given at registration, which setting value requires.
            value = LocationLoadingState(isLocationAvailable())
        }
    }

    /**
     * Either provider is enough: GPS off with network on still gives true.
     */
    fun isLocationAvailable(): Boolean =
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    fun addListener(observer: Observer<LocationLoadingState>) = observeForever(observer)

    fun removeListener(observer: Observer<LocationLoadingState>) = removeObserver(observer)

    override fun onActive() {
        value = LocationLoadingState(isLocationAvailable())
        ContextCompat.registerReceiver(
            context,
            receiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }
}
