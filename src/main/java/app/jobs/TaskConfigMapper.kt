package app.jobs

import app.config2.TaskItemConfig
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import app.trigger.TelephonyFactory
import mapping.ScheduleConfigMapper
import task.ScheduledTask

/**
 * Turns a configured task into one the SDK's task service can run, through the SDK's task
 * factory. The factory is the one given, or one made with the SDK's config.
 */
class TaskConfigMapper(
    private val factory: ScheduledJobFactory = TelephonyFactory().let {
        ScheduledJobFactory(DeviceHelper(), it, ScheduleConfigMapper(), ServiceLocator.sdkComponent.getTaskConfigSource(), JobInputParser(it))
    }
) {
    fun mapConfig(config: TaskItemConfig): ScheduledTask = factory.createJob(config)
}
