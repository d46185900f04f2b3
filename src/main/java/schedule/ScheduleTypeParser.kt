/*
 * Maps a name to its ScheduleType by exact match, falling back to FIXED_WINDOW for null or unknown
 * names.
 */
package schedule

object ScheduleTypeParser {
  fun fromName(name: String?): ScheduleType {
    return ScheduleType.values().find { it.name == name } ?: ScheduleType.FIXED_WINDOW
  }
}
