/*
 * Holds what every test shares: the job it runs for, the task id and name, the timed events, a
 * running flag, and the start and finish times. start stores the job and then calls runTest. A
 * subclass's runTest must call super first, because that call resets the events and the times. The
 * subclass then records events with startTest and ends with markFinished, which fixes the duration
 * that getDurationMillis reports.
 */
package measurement

import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import events.ClientBuilder
import job.Job
import job.JobIdFactory
import listeners.TaskListener
import net.syrovel.ContinuousNetworkDetector
import net.syrovel.ServiceStateDetector
import network.listener.ConnectionRepository
import telemetry.data.KeyValuePair
import telemetry.data.TimedEvent

/**
 * The base of the SDK's test jobs (ErrorReporter's latency and upload tests): the test that a
 * task's job runs. The task's run starts it through its job (start), which hands it the job as its
 * request (the task and the config); the subclass's runTest does the test's work on that thread and
 * reports to the task's listener (getListener) under its test type, then calls markFinished.
 */
abstract class BaseTestTask(
    // What the subclasses' constructors hand the base: it times the test with the date-time
    // repository and reads none of the others.
    private val jobIdFactory: JobIdFactory,
    private val eventRecorder: ClientBuilder,
    private val dateTimeRepository: DeviceHelper,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    private val serviceStateDetector: ServiceStateDetector,
    private val connectionRepository: ConnectionRepository,
    // The name of the task that the job belongs to.
    val taskName: String,
) {
    // A test built on the SDK's own collaborators (ServiceLocator's), given its timing and task.
    constructor(dateTimeRepository: DeviceHelper, taskName: String) : this(
        ServiceLocator.sdkComponent.jobIdFactory(), ServiceLocator.sdkComponent.eventRecorder(), dateTimeRepository,
        ServiceLocator.sdkComponent.continuousNetworkDetector(), ServiceLocator.sdkComponent.serviceStateDetector(),
        ServiceLocator.sdkComponent.connectionRepository(), taskName
    )

    // The job this test was started for; set by start.
    private lateinit var request: Job

    /**
     * The id of the task being run; runTest sets it, and it is 0 until then.
     */
    var taskId: Long = 0L
    // The job's name, as the task's config gives it (e.g. "LATENCY"); set by start.
    var testName: String = ""
    // The events of the current run, in the order they happened.
    val events = ArrayList<TimedEvent>()

    /**
     * Volatile because getRunning may be read from threads other than the one running the test;
     * runTest sets it and markFinished clears it.
     */
    @Volatile private var running = false
    /**
     * Both times come from the date-time repository's clock. A finishTimeMs of 0 means the test
     * has not finished, which getDurationMillis relies on.
     */
    private var startTimeMs = 0L
    private var finishTimeMs = 0L

    /**
     * The name passed to the listener's callbacks; each subclass returns its own constant.
     */
    abstract fun getTestType(): String

    /**
     * Started by the task's run for job, on its thread: a manual run (the app's speed test) is in
     * the foreground, any other in the background.
     */
    fun start(job: Job, taskId: Long, runId: Long, immediate: Boolean) {
        // Stored before runTest because runTest and getRequest read it. Calling either of them
        // before start throws, since the property is lateinit.
        request = job
        // A job without a task throws NullPointerException here.
        val task = job.task!!
        // runTest runs on the caller's thread, so start returns only when the subclass's test has
        // returned.
        runTest(taskId, task.dataEndpoint, !task.schedule.manualExecution)
    }

    fun getRequest(): Job = request

    /**
     * The subclass's test, for the task of that id; it calls this first, which marks the test
     * running from now.
     */
    open fun runTest(taskId: Long, dataEndpoint: String, inBackground: Boolean) {
        this.taskId = taskId
        testName = request.name
        // Clearing here lets the same instance run again without carrying over the previous run's
        // events.
        events.clear()
        startTimeMs = dateTimeRepository.getCurrentTimeInMillis()
        // Resetting to 0 marks the new run as unfinished, so getDurationMillis counts up from the
        // new start.
        finishTimeMs = 0L
        running = true
    }

    fun getRunning(): Boolean = running

    /** The listener of the task's run, null when the task has none. */
    fun getListener(): TaskListener? = request.task?.monitor?.listener as TaskListener?

    /**
     * Records the event at the time since the test started; a START event tells the listener
     * that this test has started.
     */
    fun startTest(name: String, pairs: Array<KeyValuePair>) {
        // The offset is measured from startTimeMs: a test started at 10,000 with an event recorded
        // at 10,250 gives 250. The last argument is always 0.
        events.add(TimedEvent(name, pairs, dateTimeRepository.getCurrentTimeInMillis() - startTimeMs, 0))
        // Only the exact name START notifies the listener; any other name is only recorded.
        if (name == "START") {
            getListener()?.onStart(getTestType())
        }
    }

    /** The test is over: it stops running, and its duration ends now. */
    fun markFinished(scheduledTimeMs: Long) {
        // Once this is set, getDurationMillis stops advancing; a second call moves the end to the
        // newer time.
        finishTimeMs = dateTimeRepository.getCurrentTimeInMillis()
        running = false
    }

    /** How long the test ran, or has run so far. */
    fun getDurationMillis(): Long =
        (if (finishTimeMs != 0L) finishTimeMs else dateTimeRepository.getCurrentTimeInMillis()) - startTimeMs

    /** The name of the network that the test ran on, as the task's run found it. */
    fun getNetworkName(): String = request.task?.runInfo?.networkOperator ?: ""
}
