@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.cities

import app.semaphore.ResumeState
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// ─── Coroutine suspension / resume state ─────────────────────────────────────

/**
 * Continuation used to suspend and resume [SessionConfigFetcher.fetchRemoteConfigs].
 */
internal class ResumeContinuation(
    val owner: SessionConfigFetcher,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    /**
     * Resume point inside fetchRemoteConfigs; the sign bit is set on resume, so the remaining bits
     * hold the step.
     */
    var label: Int = 0
    var savedState: ResumeState? = null
    var savedArg: Any? = null
    var result: Any? = null

    /**
     * Stores the outcome of the awaited call so fetchRemoteConfigs can read it when it re-enters
     * at the saved label.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Marks the continuation as resumed before re-entering the suspend function
        this.label = this.label or Int.MIN_VALUE
        return owner.fetchRemoteConfigs(this)
    }
}
