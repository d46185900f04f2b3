package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.ui.AppUtils
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity

// One receiver class for several broadcasts; type selects the handler and target holds its owner.
// The build tool merged the SDK's receivers into this class: their types (1 to 7 and above) wait
// in src/pending/java/receiver/AppBroadcastReceiver.kt for the SDK classes they use.
class AppBroadcastReceiver : BroadcastReceiver {
    /**
     * Selects the branch taken in onReceive.
     */
    val type: Int
    var target: Any? = null

    /**
     * The no-argument form uses branch 0, which returns early while target is still null.
     */
    constructor() : super() {
        type = 0
    }

    constructor(target: Any?, type: Int) : super() {
        this.type = type
        this.target = target
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (type) {
            0 -> {
                if (context == null) {
                    return
                }
                val activity = target as MainActivity? ?: return
                val random = AppUtils.random
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val activeNetworkInfo = connectivityManager?.activeNetworkInfo
                val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
                val state = activity.connectionState
                // An UNKNOWN state takes whatever was just observed; otherwise only a real change
                // from CONNECTED or DISCONNECTED is written, so repeated broadcasts with the same
                // connectivity leave the state untouched.
                if (state == MainActivity.ConnectionState.UNKNOWN || (isConnected && state == MainActivity.ConnectionState.DISCONNECTED)) {
                    activity.connectionState = if (isConnected) MainActivity.ConnectionState.CONNECTED else MainActivity.ConnectionState.DISCONNECTED
                } else if (!isConnected && state == MainActivity.ConnectionState.CONNECTED) {
                    activity.connectionState = MainActivity.ConnectionState.DISCONNECTED
                }
                return
            }
        }
    }
}
