/*
 * As an IInterface, these calls can cross processes through a binder. The last four take a number,
 * the job id and a string, while the first two take a task name and a timestamp.
 */
package app.bridge

import android.os.IInterface

/**
 * The app's listener of a task's run in the SDK's task service (its binder is
 * JobResultListenerBinder): the ping started, a job failed, gave its result or erred, the upload
 * finished, a job was aborted.
 */
interface JobResultListener : IInterface {
    fun onPingStarted(taskName: String, timestamp: Long)

    fun onJobFailed(taskName: String, timestamp: Long)

    fun onJobResult(timestamp: Long, jobId: String, result: String)

    fun onUploadFinished(seconds: Long, jobId: String, result: String)

    fun onJobAborted(n: Long, jobId: String, result: String)

    fun onJobError(n: Long, jobId: String, error: String)
}
