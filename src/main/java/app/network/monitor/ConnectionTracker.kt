package app.network.monitor

// Built in part: the keep-alive execution pipeline (schedule, logTask and stop: the JobScheduler
// job that wakes the SDK's TickJobService) and the task results' reads and writes (the SDK's
// job_result table) and the Wi-Fi connect timings (the constructor's variant other than 13) are
// here, and so is, as the library's own code on its public classes and not used by the app, the
// dependency sort (variant 13, CoordinatorLayout's DirectedAcyclicGraph); the pager's
// accessibility actions and the send channel wait in
// src/pending/java/app/network/monitor/ConnectionTracker.kt.

import ad.ExecutionPipeline
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import androidx.collection.SimpleArrayMap
import androidx.core.util.Pools
import app.db.rows.JobResultTableRow
import app.diagnostics.DiagnosticReporter
import app.jobs.TaskResultMapper
import app.sdk2.DeviceSdk
import app.sdk2.ServiceLocator
import app.task.TickJobService
import ic.DatabaseHelper
import kc.TaskResultTable
import oc.TaskResult
import task.ScheduledTask

/**
 * Each constructor stores different objects in the same four fields, and each method casts them to
 * the types its constructor stored. Calling a method on an instance built for another role throws
 * ClassCastException.
 */
class ConnectionTracker : ExecutionPipeline {

    @JvmField
    var stateEvents: Any? = null

    @JvmField
    var lock: Any? = null

    @JvmField
    var cache: Any? = null

    @JvmField
    var graph: Any? = null

    /**
     * Variant 13 prepares cache, the dependency map and sort buffers; any other value prepares a
     * Wi-Fi transition history guarded by a private lock object.
     */
    constructor(variant: Int) {
        when (variant) {
            13 -> {
                cache = Pools.SimplePool<Any>(10)
                graph = SimpleArrayMap<Any?, ArrayList<Any?>?>()
                stateEvents = ArrayList<Any?>()
                lock = HashSet<Any?>()
            }
            else -> {
                stateEvents = ArrayList<DetailedWifiState>()
                lock = Any()
            }
        }
    }

    // The keep-alive pipeline's role.
    constructor(context: Context, deviceSdk: DeviceSdk, jobScheduler: JobScheduler, crashReporter: DiagnosticReporter) {
        stateEvents = context
        cache = deviceSdk
        graph = jobScheduler
        lock = crashReporter
    }

    // The task results' role: the SDK's database, its job_result table and the results' mapper.
    constructor(databaseHelper: DatabaseHelper, table: TaskResultTable, mapper: TaskResultMapper) {
        stateEvents = databaseHelper
        graph = table
        cache = mapper
    }

    override fun schedule(task: ScheduledTask, useInternalLogic: Boolean) {
        val jobScheduler = graph as JobScheduler

        // Fields here hold a Context, DeviceSdk, JobScheduler and DiagnosticReporter.
        val componentName = ComponentName(stateEvents as Context, TickJobService::class.java)
        // An overdue task gets delay 0, so no minimum latency is set and the job may run
        // immediately.
        val schedulingDelay = (task.schedule.scheduleExecutionTime -
            ServiceLocator.sdkComponent.dateTimeRepository().getCurrentTimeInMillis()).coerceAtLeast(0)
        if ((cache as DeviceSdk).isAtLeastN) {
            // getPendingJob needs API 24. On older releases the job is always rescheduled.
            val pendingJob = jobScheduler.getPendingJob(1122115566)
            // A pending job that fires sooner is left in place
            if (pendingJob != null && pendingJob.minLatencyMillis < schedulingDelay) {
                return
            }
        }

        // A single fixed job id means each schedule replaces the previous job.
        val jobInfoBuilder = JobInfo.Builder(1122115566, componentName)
        if (schedulingDelay > 0) {
            jobInfoBuilder.setMinimumLatency(schedulingDelay)
        }
        // A persisted job survives reboot; JobScheduler requires the RECEIVE_BOOT_COMPLETED
        // permission for this.
        jobInfoBuilder.setPersisted(true)

        val result = jobScheduler.schedule(jobInfoBuilder.build())
        if (result == JobScheduler.RESULT_FAILURE) {
            val error = "Error scheduling in keep alive execution pipeline - $result"
            (lock as DiagnosticReporter).captureMessage(error)
        }
    }

    override fun logTask(task: ScheduledTask) {
        task.toString()
    }

    override fun stop(task: ScheduledTask) {
    }

    /**
     * recordIpAddrDuration re-enters synchronized(lock) while it is held here; this works because
     * JVM monitors are reentrant.
     */
    fun onStateChanged(time: Long, detailedState: String, state: String) = synchronized(lock as Any) {
        (stateEvents as ArrayList<DetailedWifiState>).add(DetailedWifiState(time, state, detailedState))
        if (detailedState == "CONNECTED" && state == "CONNECTED") {
            recordIpAddrDuration()
        }
        // The graph == null check means the AUTHENTICATING to OBTAINING_IPADDR gap is measured
        // once per connection. For example, AUTHENTICATING at 1000 and OBTAINING_IPADDR at 1400
        // give 400.
        if (detailedState == "OBTAINING_IPADDR" && graph == null) {
            val obtainTime = getTimeOfState("OBTAINING_IPADDR")
            if (obtainTime != null) {
                val authTime = getTimeOfState("AUTHENTICATING")
                if (authTime != null) {
                    graph = obtainTime.minus(authTime)
                }
            }
        }
        // A full disconnect clears the history and both durations, so the next connection is
        // measured from scratch.
        if (detailedState == "DISCONNECTED" && state == "DISCONNECTED") {
            (stateEvents as ArrayList<DetailedWifiState>).clear()
            this.graph = null
            this.cache = null
        }
    }

    /**
     * Once cache is set, it stays fixed until a DISCONNECTED event clears it. For example,
     * OBTAINING_IPADDR at 1400 and the first CONNECTED state at 2100 give 700.
     */
    fun recordIpAddrDuration() {
        cache ?: run {
            val t0 = getTimeOfState("OBTAINING_IPADDR")
            if (t0 != null) {
                // The coarse state is tried first; a CONNECTED detailedState is the fallback.
                val tn = synchronized(lock as Any) {
                    (stateEvents as ArrayList<DetailedWifiState>).firstOrNull { it.state == "CONNECTED" }?.time
                } ?: getTimeOfState("CONNECTED")

                if (tn != null) {
                    cache = tn.minus(t0)
                }
            }
        }
    }

    /**
     * Returns the earliest time since the last disconnect, or null if the state was never seen.
     */
    fun getTimeOfState(state: String): Long? = synchronized(lock as Any) {
        (stateEvents as ArrayList<DetailedWifiState>).firstOrNull { it.detailedState == state }?.time
    }

    fun getResultsByTaskIds(taskIds: List<Number>): ArrayList<TaskResult> = synchronized(stateEvents as DatabaseHelper) {
        // The column "task_id" is repeated once per id. For example, ids [3, 7] give columns
        // ["task_id", "task_id"] and values ["3", "7"].
        val loadedData: List<JobResultTableRow> = (stateEvents as DatabaseHelper).select(
            graph as TaskResultTable,
            taskIds.map { "task_id" },
            taskIds.map(Number::toLong).map(Long::toString)
        )
        // Rows the mapper returns null for are dropped.
        loadedData.mapNotNullTo(ArrayList()) {
            (cache as TaskResultMapper).toResult(it)
        }
    }

    /**
     * This locks the same DatabaseHelper as reads, so inserts and selects never overlap.
     */
    fun saveResult(result: TaskResult) = synchronized(stateEvents as DatabaseHelper) {
        val model = (cache as TaskResultMapper).toEntity(result)
        // A result the mapper cannot convert is not stored.
        if (model != null) {
            val values: ContentValues =
                (graph as TaskResultTable).toContentValues(model)
            (stateEvents as DatabaseHelper).insert(graph as TaskResultTable, values)
        }
    }

    /**
     * The results that were sent are dropped from the table (SEND_RESULTS), under the same lock.
     */
    fun deleteResults(results: List<TaskResult>) = synchronized(stateEvents as DatabaseHelper) {
        (stateEvents as DatabaseHelper).deleteByIds(graph as TaskResultTable, results.map { it.id })
    }

    // Depth-first topological sort; nodes whose dependencies are done are appended to result
    fun depthFirstSort(node: Any?, result: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // A node already sorted is skipped, so shared dependencies are added once. Finding a node
        // again on the current path means a cycle. For A -> [B] and B -> [C], result becomes [C,
        // B, A].
        if (result.contains(node)) {
            return
        }
        if (visiting.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visiting.add(node)
        val edges = (graph as SimpleArrayMap<Any?, ArrayList<Any?>?>).getOrDefault(node, null)
        if (edges != null) {
            for (i in 0 until edges.size) {
                depthFirstSort(edges[i], result, visiting)
            }
        }
        visiting.remove(node)
        result.add(node)
    }

    /**
     * Cancels the one wake-up job, so no task is woken for any more (the SDK's consent withdrawn).
     */
    fun cancel() {
        (graph as JobScheduler).cancel(1122115566)
    }
}
