@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.speedtest2

import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation of SpeedTestRepository.getMaxSpeedTest; the sign bit of state marks a resumed call
class SuspendContinuation(val owner: SpeedTestRepository, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var state = 0
    var result: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks this as a resumed call, so getMaxSpeedTest continues from
        // state and does not start again.
        state = state or Int.MIN_VALUE
        return owner.getMaxSpeedTest(this)
    }
}
