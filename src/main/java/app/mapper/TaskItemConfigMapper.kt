/*
 * Reads a task entry with org.json. The get* calls throw JSONException when a required key is
 * absent or mistyped. The opt* calls fall back to a default. A single catch turns any throw into a
 * reported null.
 */
package app.mapper

import ad.DataUsageLimits
import app.config2.AppConfig
import app.config2.ScheduleConfig
import app.config2.TaskItemConfig
import app.configjson.MeasurementConfigMapper
import app.errors.ErrorHandler
import jsonutil.optStringOrNull
import jsonutil.toStringList
import org.json.JSONException
import org.json.JSONObject

/**
 * Maps one entry of the config's "tasks" array to a TaskItemConfig. The keys are the fields' names
 * in snake case ("data_endpoint", "execution_triggers", "schedule": {"manual_execution", ...}).
 */
class TaskItemConfigMapper(
    private val measurementConfigMapper: MeasurementConfigMapper,
    private val crashReporter: ErrorHandler,
) {

    /**
     * "name", "schedule" and "jobs" are required: a task without one of them, or with a value of
     * the wrong type, is reported and skipped (null), and the other tasks are kept. Each other key
     * falls back to the TaskItemConfig default. A task's own "measurement_config" is read over the
     * SDK config's measurement settings, and its "data_usage_limits" over the fallback limits.
     */
    fun map(json: JSONObject, fallbackMeasurementConfig: AppConfig, fallbackDataUsageLimits: DataUsageLimits): TaskItemConfig? {
        // The try also covers the nested measurement config. A JSONException while reading it,
        // such as a "video_tests" element that is not an object, skips this whole task.
        return try {
            val schedule = json.getJSONObject("schedule")
            // optJSONObject gives null when "data_usage_limits" is absent or not an object, and
            // then the fallback limits are used whole. When it is present, "data_limit" and
            // "time_period" each fall back on their own, and limitType always comes from the
            // fallback. For example, {"data_limit": 500} keeps the fallback's time period and
            // type.
            val dataUsageLimits = json.optJSONObject("data_usage_limits")
            // Without their keys, the schedule's numbers read 0, its flags false and its strings
            // "", except consent_required. A task is excluded from SDK data usage limits and saves
            // partial results unless it says false, priority is 0 and wifiSsidRegex is null.
            TaskItemConfig(
                name = json.getString("name"),
                dataEndpoint = json.optString("data_endpoint"),
                schedule = ScheduleConfig(
                    initialDelayInMillis = schedule.optLong("initial_delay_in_millis"),
                    repeatPeriodInMillis = schedule.optLong("repeat_period_in_millis"),
                    repeatCount = schedule.optInt("repeat_count"),
                    manualExecution = schedule.optBoolean("manual_execution"),
                    // Consent is needed unless the config says otherwise.
                    consentRequired = schedule.optBoolean("consent_required", true),
                    scheduleType = schedule.optString("schedule_type"),
                    spacingDelayInMillis = schedule.optLong("spacing_delay_in_millis")
                ),
                jobs = json.getJSONArray("jobs").toStringList(),
                executionTriggers = json.optJSONArray("execution_triggers")?.toStringList() ?: listOf(),
                interruptionTriggers = json.optJSONArray("interruption_triggers")?.toStringList() ?: listOf(),
                isNetworkIntensive = json.optBoolean("is_network_intensive"),
                useCrossTaskDelay = json.optBoolean("use_cross_task_delay"),
                rescheduleOnFailFromThisJobOnwards = json.optString("reschedule_on_fail_from_this_job_onwards"),
                rescheduleOnInterruptFromThisJobOnwards = json.optString("reschedule_on_interrupt_from_this_job_onwards"),
                measurementConfig = json.optJSONObject("measurement_config")?.let {
                    // Sections the task leaves out keep the SDK config's values. With no
                    // "measurement_config", the field is null rather than the fallback.
                    measurementConfigMapper.map(it, fallbackMeasurementConfig, false)
                },
                dataUsageLimits = if (dataUsageLimits == null) fallbackDataUsageLimits else DataUsageLimits(
                    dataUsageLimits.optLong("data_limit", fallbackDataUsageLimits.dataLimit),
                    dataUsageLimits.optLong("time_period", fallbackDataUsageLimits.timePeriod),
                    fallbackDataUsageLimits.limitType
                ),
                excludedFromSdkDataUsageLimits = json.optBoolean("excluded_from_sdk_data_usage_limits", true),
                crossTaskDelayGroups = json.optJSONArray("cross_task_delay_groups")?.toStringList() ?: listOf(),
                priority = json.optInt("priority"),
                wifiSsidRegex = json.optStringOrNull("wifi_ssid_regex"),
                savePartialJobsResults = json.optBoolean("save_partial_jobs_results", true),
                shouldLogEvents = json.optBoolean("should_log_events")
            )
        } catch (e: JSONException) {
            // Reported and not rethrown, so the caller gets null for this task only.
            crashReporter.captureThrowable(e)
            null
        }
    }
}
