package app.network.monitor

/**
 * An entry of the SDK's task log (ScreenStatus.addTaskLog): the task's name and id and when it was
 * logged, in ms since the epoch.
 */
class SessionTimer(val taskName: String, val id: Long, val time: Long)
