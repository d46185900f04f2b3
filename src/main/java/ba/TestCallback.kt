package ba

/**
 * What a speed test's runner tells its task (ErrorReporter): the measurement as the run starts,
 * each update of it, that the run finished (the upload) and that the test is done (the latency).
 */
interface TestCallback {
    fun onResult(uploadCallback: UploadCallback?)

    fun onFinished()

    fun onStart(uploadCallback: UploadCallback?)

    fun onDone()
}
