/*
 * Declares the single callback through which a test's phase and its result record reach the
 * screen.
 */
package app.runner

import app.cache.CacheStore
import config.ConfigMode

/**
 * Told each phase the SDK reports for the running test, with the results so far; the speed-test
 * screen applies them on its UI thread.
 */
interface ResultListener {
    fun showResult(mode: ConfigMode, record: CacheStore)
}
