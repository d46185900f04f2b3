/*
 * Fetches the task list from the service locator's task store and passes it to the listener of the
 * callback registered under GET_TASKS; when that callback or its listener is absent, run ends
 * without delivering anything.
 */
package app.commands

import app.sdk2.ServiceLocator
import callback.CallbackType
import callback.GetTasksCallback
import command.Command
import command.OnTasksResultListener
import job.TaskResultCallback

data class GetTasksCommand(val serviceLocator: ServiceLocator) : Command {
    override fun run() {
        val taskStore = serviceLocator.getTaskStore()
        val taskList = taskStore.getTasks()

        val callback = serviceLocator.getCallbacks().callbacks
            .get(CallbackType.GET_TASKS) as? TaskResultCallback
        callback.toString()
        (callback as GetTasksCallback?)?.let { getTasksCallback ->
            val resultListener: OnTasksResultListener? = getTasksCallback.listener ?: return
            taskList.toString()
            resultListener?.onTaskResultsReceived(taskList)
        }
    }
}
