package repository

/**
 * Whether the app is on screen, as SET_APP_VISIBILITY reports it, and whether it has been seen in
 * the foreground (started) and in the background (stopped) since the SDK started.
 */
class AppActivityStatus {
	var isVisible = false
	var wasStarted = false
	var wasStopped = false

	fun setSeenForeground(seen: Boolean) {
		wasStarted = seen
	}

	fun setSeenBackground(seen: Boolean) {
		wasStopped = seen
	}
}
