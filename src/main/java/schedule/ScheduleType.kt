/*
 * With only one constant, every ScheduleType value is FIXED_WINDOW.
 */
package schedule

/**
 * How a task's runs are placed in time; a fixed window is the default of every schedule.
 */
enum class ScheduleType {
    FIXED_WINDOW
}
