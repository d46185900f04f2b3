/*
 * Captures the device's maker, model and API level once, when it is constructed.
 */
package environment

import android.os.Build

/**
 * The device that a task runs on, as its run records it.
 */
class EnvironmentInfo {
    val manufacturer: String = Build.MANUFACTURER
    val model: String = Build.MODEL
    val sdkVersion: Int = Build.VERSION.SDK_INT
}
