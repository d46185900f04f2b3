/*
 * cacheStore and cachedLocation belong to each instance, but mode is kept in one static volatile
 * field, so every instance and the static isActive see the last value set from any thread.
 */
package location

import android.location.Location

import app.cache.CacheStore
import config.ConfigMode

/**
 * One per process (a Koin single shared by the speed-test screen and its runner): the results of
 * the test the SDK is running, the phase it last reported, and the location kept for the test.
 */
class LocationHelper {
    lateinit var cacheStore: CacheStore
    var cachedLocation: Location? = null

    /**
     * The phase of the last job result; also kept for isActive, which is asked without an
     * instance.
     */
    var mode: ConfigMode?
        get() = activeMode
        set(value) {
            activeMode = value
        }

    companion object {
        @Volatile private var activeMode: ConfigMode? = null

        /**
         * True while a test reported by the SDK has not completed: its results are still being
         * sent, so "test again" waits and a screen built meanwhile resumes the running phase.
         */
        @JvmStatic
        fun isActive(): Boolean {
            // Copied once so both checks see the same value even if another thread sets mode
            // between them.
            val mode = activeMode
            return mode != null && mode != ConfigMode.COMPLETED
        }
    }
}
