/*
 * Binds the SDK's test service for one data source. On connect it keeps the binder and sends a
 * listener binder in one transaction, and both disconnect and unbind clear the binder. unbind is
 * harmless on a connection that was never bound.
 */
package speedtest.service

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel

import app.datasource.NetworkDataSource

/**
 * Holds the context that the SDK's test service is bound from and the connection it is bound
 * with; a test start binds it (SpeedtestStepRunnable step 3) and the runner unbinds it. Once the
 * service connects, it is handed the app's result listener (its transaction 1), which starts the
 * test and gets its steps.
 */
class PreferenceHelper(val context: Context) {

    /** The data source that this connection belongs to; its runner gets the test's results. */
    var networkDataSource: NetworkDataSource? = null

    /** The bound service's binder, null while not connected. */
    var service: IBinder? = null

    val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = binder
            // The parcel comes from a pool, so the finally block recycles it even when transact
            // throws.
            val data = Parcel.obtain()
            try {
                data.writeStrongBinder(JobResultListenerBinder(this@PreferenceHelper))
                // With no reply parcel and flags 0, the call waits for the service but returns
                // nothing. A null binder sends nothing.
                binder?.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, 0)
            } finally {
                data.recycle()
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    /**
     * Unbinds the connection from the context it was bound from, whether or not the service has
     * connected: when it was never bound, there is nothing to release.
     */
    fun unbind() {
        // The binder is cleared first, so service reads null whether or not unbindService
        // succeeds.
        service = null
        try {
            context.unbindService(connection)
        } catch (e: IllegalArgumentException) {
            // The connection was not bound.
        }
    }
}
