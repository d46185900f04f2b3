/*
 * Broadcast receiver that only writes an info log when this app's package has been replaced; any
 * other action is ignored.
 */
package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * Told when a new version of the app has been installed over the old one.
 */
class AppUpgradedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            Log.i("AppUpgradedReceiver", "app upgraded")
        }
    }
}
