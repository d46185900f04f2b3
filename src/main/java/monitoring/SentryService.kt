/*
 * Passes the application and the caller's options callback straight to SentryAndroid.init, so all
 * of the configuration stays with the caller.
 */
package monitoring

import android.app.Application
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions

/**
 * Starts Sentry's crash and error reporting for the app.
 */
class SentryService(private val application: Application) {
    fun init(configuration: Sentry.OptionsConfiguration<SentryAndroidOptions>) {
        SentryAndroid.init(application, configuration)
    }
}
