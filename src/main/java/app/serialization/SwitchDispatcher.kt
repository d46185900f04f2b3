package app.serialization

import androidx.media3.common.Player
import androidx.media3.common.util.Clock
import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector

import com.google.android.datatransport.Transformer
import com.google.common.base.Function
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform
import java.nio.charset.Charset

// Built in part: media3's own lambdas that compile on its public classes, called by nothing in the
// app (the player uses the library's): ExoPlayer.Builder's analytics collector function (apply's
// default) and ExoPlayerImpl's listener events (invoke: what 27, the release timeout, and the first
// rendered frame); and Crashlytics' report transform to datatransport (apply's 14, through the
// library's public CrashlyticsReportJsonTransform); the other kinds wait in
// src/pending/java/app/serialization/SwitchDispatcher.kt.

/**
 * Implements several single-method interfaces at once; [what] selects which behaviour each method performs.
 */
class SwitchDispatcher(val what: Int) : Function<Any, Any?>, Transformer<Any, Any?>, ListenerSet.Event<Any> {

    override fun apply(input: Any): Any? {
        return when (what) {
            14 -> {
                val d: CrashlyticsReport = input as CrashlyticsReport

                with(d) {
                    // Crash reports use the same JSON-then-UTF-8 path as session events, through
                    // the report encoder instead.
                    return CrashlyticsReportJsonTransform().reportToJson(this).toByteArray(Charset.forName("UTF-8"))
                }

            }
            else -> {

                // Every what but 14 reaches here in this part (5 and 13 wait in src/pending) and the
                // input must be a media3 Clock, otherwise the cast throws ClassCastException.
                return DefaultAnalyticsCollector(input as Clock)

            }
        }

    }

    override fun invoke(o: Any) {
        val listener = o as Player.Listener
        when (what) {
            27 -> {
                // Release timeout is reported as a playback failure with type 2 and code 1003.
                val cause = ExoTimeoutException(ExoTimeoutException.TIMEOUT_OPERATION_RELEASE)
                listener.onPlayerError(ExoPlaybackException.createForUnexpected(cause, 1003))
            }
            else -> {
                // Every what other than 27 signals the first rendered frame to the listener.
                listener.onRenderedFirstFrame()
            }
        }
    }

}
