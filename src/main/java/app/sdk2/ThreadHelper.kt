/*
 * check throws IllegalStateException on the main thread; Looper-less threads pass, their
 * myLooper() being null.
 */
package app.sdk2

import android.os.Looper

/** Checks that the caller is a worker thread: the UDP test's results are not handled on the main thread. */
object ThreadHelper {
    fun check() {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Called on the main thread" }
    }
}
