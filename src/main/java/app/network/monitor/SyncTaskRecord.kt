package app.network.monitor

import ad.DataUsageLimits
import ad.DataUsageUnit
import app.config2.ConfigModel
import app.config2.Failure
import app.config2.Success
import app.config2.TaskConfig
import app.config2.TaskLists
import app.config2.TaskSchedulerConfig
import app.configjson.MeasurementConfigMapper
import app.network.ServiceHolder
import app.util.Logger2

import org.json.JSONObject

import resolver.ContextResolver

// Built in part: kind 7, the SDK config's parser, is here (the measurement settings by
// MeasurementConfigMapper, the task list by ServiceHolder kind 16); the other kinds wait in
// src/pending/java/app/network/monitor/SyncTaskRecord.kt.

// The kind selects which of the roles below this instance serves.
class SyncTaskRecord(@JvmField val kind: Int) {
    /**
     * Primary slot. Its type depends on which constructor ran, and each method casts it to the
     * type its own kind expects.
     */
    @JvmField
    var first: Any? = null

    /**
     * Secondary slot. Several kinds fill it lazily (backend map, map snapshot, animator), so null
     * here can mean "not built yet".
     */
    @JvmField
    var second: Any? = null

    constructor(
        measurementConfigMapper: MeasurementConfigMapper,
        taskSchedulerConfigMapper: ServiceHolder
    ) : this(7) {
        this.first = measurementConfigMapper
        this.second = taskSchedulerConfigMapper
    }

    /**
     * Blank input fails without parsing. Any JSON error, or a missing required key, is returned as
     * Failure rather than thrown.
     */
    fun parseConfig(input: String): ContextResolver {
        if (input.isBlank()) {
            return Failure(IllegalArgumentException("Cannot construct config from blank string"))
        }
        return try {
            val content = JSONObject(input).getJSONObject("content")
            val config = content.getJSONObject("config")
            val defaultMeasurementConfig = Logger2.createDefaultConfig()
            val defaultSchedule = TaskSchedulerConfig(TaskConfig(), TaskLists.DEFAULT_TASKS, true)
            val measurementConfig = (this.first as MeasurementConfigMapper).map(config, defaultMeasurementConfig, true)
            val timeWindow = DataUsageLimits(0L, 0L, DataUsageUnit.B)
            val schedule = (this.second as ServiceHolder).parseConfig(config, defaultSchedule, measurementConfig, timeWindow)
            // lastModifiedAt, metaId, config_id and config_hash are required because getX throws.
            // cohort_id is optional because optString does not throw.
            Success(
                ConfigModel(
                    content.getString("lastModifiedAt"),
                    content.getInt("metaId"),
                    content.getInt("config_id"),
                    content.getString("config_hash"),
                    content.optString("cohort_id"),
                    measurementConfig,
                    schedule
                )
            )
        } catch (e: Exception) {
            Failure(e)
        }
    }
}
