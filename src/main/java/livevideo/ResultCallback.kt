/*
 * Settles the shared live flag for one manifest download and then releases the waiting thread. A
 * successful body containing "FBWasLive" or an UnknownError sets the flag to false, and every
 * branch counts the latch down so the caller's two-second await returns early.
 */
package livevideo

import app.network.state.Success
import app.network.state.UnknownError

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref
import kotlin.text.Charsets

import resolver.ContextResolver

class ResultCallback(
    checker: LiveVideoChecker,
    val wasLive: Ref.BooleanRef,
    val latch: CountDownLatch
) {
    fun onResult(result: ContextResolver) {

        when (result) {
            is Success -> {
                if (String(result.data, Charsets.UTF_8).contains("FBWasLive")) { // check for FBWasLive
                    wasLive.element = false
                }
                latch.countDown() // stop waiting
            }
            is UnknownError -> {
                wasLive.element = false
                latch.countDown()
            }
            else -> {
                // Any other result type leaves the flag at the value the caller set, which is true
                // in LiveVideoChecker.
                latch.countDown()
            }
        }

    }
}
