package callback

import command.OnTasksResultListener
import job.TaskResultCallback

/**
 * GET_TASKS' callback: its listener is handed the SDK's task list.
 */
class GetTasksCallback(val listener: OnTasksResultListener?) : TaskResultCallback
