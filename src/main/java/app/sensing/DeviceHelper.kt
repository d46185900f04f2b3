package app.sensing

// Built in part: the SDK's date-time repository, through which the schedule calculators and a
// task's run read the time. The other roles that the build tool merged into this class wait in
// src/pending/java/app/sensing/DeviceHelper.kt.

open class DeviceHelper {
    fun getCurrentTimeInMillis(): Long = System.currentTimeMillis()
}
