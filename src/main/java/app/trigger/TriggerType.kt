/*
 * Each value names one kind of cause that can start a task. Nine are trigger sources, and the last
 * two tell a run the app scheduled apart from one the SDK scheduled.
 */
package app.trigger

/**
 * What set a task going: each trigger source's own type, SCHEDULE_TASK_COMMAND_TRIGGER for a
 * task that the app scheduled with ScheduleTaskCommand, and SCHEDULE_TRIGGER for a configured task
 * that the SDK schedules itself (at its start, and again after a run).
 */
enum class TriggerType {
	CELL_TRIGGER,
	APP_BUCKET_TRIGGER,
	WIFI_ON_OFF_TRIGGER,
	SCREEN_STATE_TRIGGER,
	APP_LIFECYCLE_TRIGGER,
	APP_ACTIVE_OR_SCREEN_UNLOCKED_TRIGGER,
	NETWORK_BLOCKED_TRIGGER,
	CONNECTION_CHANGED_TRIGGER,
	NETWORK_GENERATION_TRIGGER,
	SCHEDULE_TASK_COMMAND_TRIGGER,
	SCHEDULE_TRIGGER,
}
