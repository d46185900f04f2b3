package app.sensing

// Built in part: the SDK's date-time repository, through which the schedule calculators and a
// task's run read the time, with the merged class's two constructors, its two instance fields and
// createLinePath (a straight Path from one point to another), which compile on Android alone. The
// other roles that the build tool merged into this class wait in
// src/pending/java/app/sensing/DeviceHelper.kt.

import android.graphics.Path
import java.text.SimpleDateFormat
import java.util.Locale

open class DeviceHelper {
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
}
