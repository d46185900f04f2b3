package ca

import app.worker.UploadTestRunner

/**
 * A speed test runner's step, run as a Runnable, chosen by kind. Kind 1: the upload test's run
 * (UploadTestRunner.monitor), once its workers are started. The other kinds are not in the build.
 */
class RunnerAction(
    @JvmField val runner: Any?,
    @JvmField val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            1 -> (runner as UploadTestRunner).monitor()
        }
    }
}
