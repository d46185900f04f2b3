package app.util

import io.sentry.android.core.SentryLogcatAdapter

/**
 * The app's error logger. The build tool merged the SDK's config defaults and other helpers into
 * this class; those members wait in src/pending/java/app/util/Logger2.kt for the SDK classes they
 * use.
 */
abstract class Logger2 {

    companion object {
        @JvmStatic
        fun logNetworkError(e: Exception) {
            // The message line is skipped when the exception has no message, but the banners and
            // the stack trace are always written.
            SentryLogcatAdapter.e("Meteor", "=start=====================================================================")
            if (e.message != null) {
                SentryLogcatAdapter.e("Meteor.NetworksRepositoryImpl", "Error loading All Networks.:" + e.message)
            }
            e.printStackTrace()
            SentryLogcatAdapter.e("Meteor", "=end=======================================================================\n")
        }

        @JvmStatic
        fun logErrorWithTag(e: Exception, tag: String) {
            SentryLogcatAdapter.e("Meteor", "=start=====================================================================")
            if (e.message != null) {
                SentryLogcatAdapter.e("Meteor.$tag", e.message)
            }
            e.printStackTrace()
            SentryLogcatAdapter.e("Meteor", "=end=======================================================================\n")
        }

        @JvmStatic
        fun logWithTag(tag: String, message: String?) {
            // A null message writes nothing, not even the banners.
            message?.let {
                SentryLogcatAdapter.e("Meteor.$tag", "=start=====================================================================")
                SentryLogcatAdapter.e("Meteor.$tag", it)
                SentryLogcatAdapter.e("Meteor.$tag", "=end=======================================================================\n")
            }
        }
    }
}
