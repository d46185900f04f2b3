package app.sensing

// Built in part: the SDK's date-time repository, through which the schedule calculators and a
// task's run read the time, with the merged class's two constructors, its two instance fields and
// createLinePath (a straight Path from one point to another), which compile on Android alone, and
// Crashlytics' RemoveRepeatsStrategy (getTrimmedStackTrace, on the library's trimming interface;
// the app does not use it). The other roles that the build tool merged into this class wait in
// src/pending/java/app/sensing/DeviceHelper.kt.

import android.graphics.Path
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy
import java.text.SimpleDateFormat
import java.util.Locale

open class DeviceHelper : StackTraceTrimmingStrategy {
    companion object {
        @JvmField
        var primaryInstance: DeviceHelper? = null

        @JvmField
        var secondaryInstance: DeviceHelper? = null

        @JvmStatic
        fun createLinePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }
    }

    constructor() {
        SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US)
    }

    constructor(mode: Int)

    fun getCurrentTimeInMillis(): Long = System.currentTimeMillis()

    /**
     * Collapses directly repeated runs of frames, as in deep recursion: after a run has repeated
     * 10 times in a row, further copies are dropped. For example, the sequence A B A B A B keeps
     * the copies of "A B" only up to that limit.
     */
    override fun getTrimmedStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        val countByFrame = mutableMapOf<StackTraceElement, Int>()
        var resultArray = arrayOfNulls<StackTraceElement>(stackTrace.size)
        var frameIdx = 0
        var prunePrevCount = 1
        var i = 0
        while (i < stackTrace.size) {
            val frame = stackTrace[i]

            val count = countByFrame[frame]
            // count holds the last index where this frame appeared, so i - count is the length of
            // the run that may repeat; the run must fit within the array.
            if (count != null && i + (i - count) <= stackTrace.size) {
                var j = 0
                while (j < i - count) {
                    if (stackTrace[count + j] != stackTrace[i + j]) break
                    j++
                }

                if (j == i - count) {
                    if (prunePrevCount < 10) {
                        System.arraycopy(stackTrace, i, resultArray, frameIdx, i - count)
                        frameIdx += i - count
                        prunePrevCount++
                    }
                    // The last position is moved to the start of the repeat, so the next match is
                    // compared against this copy.
                    countByFrame[frame] = i
                    i += i - count
                    continue
                }
            }

            resultArray[frameIdx++] = stackTrace[i]

            // Any frame that is not part of a repeat resets the run counter.
            prunePrevCount = 1
            countByFrame[frame] = i
            i++
        }

        // When nothing was dropped the input array itself is returned, not a copy.
        if (frameIdx < stackTrace.size) {
            resultArray = resultArray.copyOf(frameIdx)
            return resultArray.requireNoNulls()
        } else {
            return stackTrace
        }
    }
}
