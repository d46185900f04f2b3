/*
 * The setters only store values and do not notify; a caller changes the flags and then calls
 * notifyListeners.
 */
package repository

import androidx.media3.common.f

/**
 * Whether the app is on screen, as SET_APP_VISIBILITY reports it, and whether it has been seen in
 * the foreground (started) and in the background (stopped) since the SDK started; the trigger
 * sources in listeners (AppLifecycleSource) hear of each report.
 */
class AppActivityStatus {
	val listeners = ArrayList<f>()
	var isVisible = false
	var wasStarted = false
	var wasStopped = false

	fun setSeenForeground(seen: Boolean) {
		wasStarted = seen
	}

	fun setSeenBackground(seen: Boolean) {
		wasStopped = seen
	}

	fun notifyListeners() {
		// Copies the list under its lock and calls m() outside it, so a listener may add or remove
		// listeners during the calls.
		synchronized(listeners) { listeners.toList() }.forEach { it.m() }
	}
}
