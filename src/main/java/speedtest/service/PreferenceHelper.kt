package speedtest.service

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Holds the context that the SDK's test service is bound from and the connection it is bound
 * with; a test start binds it (SpeedtestStepRunnable step 3) and the runner unbinds it.
 */
class PreferenceHelper(val context: Context) {

    /** The bound service's binder, null while not connected. */
    var service: IBinder? = null

    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = binder
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    /**
     * Unbinds only a connected service: when the SDK's service isn't there, binding never
     * connected and there is nothing to release.
     */
    fun unbind(context: Context) {
        if (service != null) {
            service = null
            context.unbindService(connection)
        }
    }
}
