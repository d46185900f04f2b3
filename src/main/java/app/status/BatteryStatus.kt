package app.status

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.media3.common.f

/** The battery and power state that the battery and power conditions read. */
class BatteryStatus(val context: Context) : f() {

    // Read from the sticky BATTERY_CHANGED broadcast: plugged is 0 on battery power.
    fun isPowerConnected(): Boolean =
        (context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
}
