/*
 * A holder of seven late-set dependencies with no behaviour of its own. Each must be assigned
 * before it is read, or Kotlin throws UninitializedPropertyAccessException.
 */
package app.tasks

import app.jobs.ResultMapper
import app.task.TaskStore
import events.ClientBuilder
import ic.DatabaseHelper
import kc.TaskResultTable

/**
 * The SDK's active tasks: its scheduled tasks (the task store; taskMapper makes each a TaskEntry,
 * taskTableRawMapper a row of a task table) and the tasks of the job results that its database
 * keeps (the job_result table; jobResultMapper makes each row's task a TaskEntry). SdkComponent
 * builds it with these parts; no built code lists the active tasks yet.
 */
class ActiveTasksRepository {
    lateinit var dataSource: DatabaseHelper
    lateinit var taskMapper: ResultMapper
    lateinit var taskTableRawMapper: ResultMapper
    lateinit var jobResultMapper: ResultMapper
    lateinit var runningTasksDataSource: ClientBuilder
    lateinit var scheduledTasksTable: TaskStore
    lateinit var jobResultsTable: TaskResultTable
}
