/*
 * Only init can write the DSN; readers see its initial value until init runs.
 */
package reporting

import android.content.Context
import meteor.test.and.grade.internet.connection.speed.R

/**
 * The Sentry DSN, read from the sentry_dsn setting. It is empty in this build, which leaves
 * Sentry disabled: no event leaves the device.
 */
object SentryDsn {
    var dsn: String = ""
        private set

    @JvmStatic
    fun init(context: Context) {
        dsn = context.getString(R.string.sentry_dsn)
    }
}
