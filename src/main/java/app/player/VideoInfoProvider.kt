/*
 * Runs one timed playback and turns the player's callbacks into a result. runTest waits on its
 * calling thread while a HandlerThread owns the player: start and release are posted to that
 * thread's handler, and the Playback listener writes its figures there. runTest reads them only
 * after the done latch opens or its wait times out, and after release has run. Every path ends in
 * markFinished followed by one listener call: onError when there is no video, otherwise
 * onComplete.
 */
package app.player

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import app.result.VideoTestResult
import app.sdk2.ServiceLocator
import app.sensing.DeviceHelper
import io.sentry.android.replay.util.a_2
import io.sentry.internal.debugmeta.c_2
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import livevideo.LiveVideoChecker
import measurement.BaseTestTask
import kotlin.random.Random

/**
 * The video test (the VIDEO job): picks one of the config's videos (video_tests) by their
 * probabilities, asks the live check whether it is a live stream, then plays it with media3's
 * ExoPlayer on a thread of its own, onto a surface of its own (nothing is shown), until it ends,
 * fails or MAX_PLAY_MS pass, and reports what the player told: the first rendered frame, the
 * buffering, the bytes loaded and the video's format.
 */
class VideoInfoProvider(
    dateTimeRepository: DeviceHelper,
    taskName: String
) : BaseTestTask(dateTimeRepository, taskName) {

    override fun getTestType(): String = "VIDEO"

    override fun runTest(scheduledTimeMs: Long, dataEndpoint: String, inBackground: Boolean) {
        super.runTest(scheduledTimeMs, dataEndpoint, inBackground)
        startTest("START", emptyArray())
        val sdk = ServiceLocator.sdkComponent
        val videos = getRequest().task!!.configRepository.config.measurementConfig.videoTestConfig.videoConfigItems
        // A video of probability p is picked with the odds of p over the probabilities' sum.
        var pick = Random.nextInt(videos.sumOf { it.probability }.coerceAtLeast(1))
        // firstOrNull stops at the first match, so only videos up to the chosen one are
        // subtracted. With probabilities 3 and 1, a pick of 0–2 chooses the first video and a pick
        // of 3 the second. When all probabilities are 0, the bound is raised to 1, the pick is 0,
        // nothing drops below 0, and the fallback takes the first video.
        val video = videos.firstOrNull { pick -= it.probability; pick < 0 } ?: videos.firstOrNull()
        if (video == null) {
            markFinished(scheduledTimeMs)
            getListener()?.onError(getTestType(), "no video to play")
            return
        }
        val isLive = LiveVideoChecker(c_2(), a_2(sdk.screenStatus())).isLiveStream(video.resource)
        val playback = Playback()
        val thread = HandlerThread("video-test").apply { start() }
        val handler = Handler(thread.looper)
        // The player is built on this thread's looper, and ExoPlayer must then be called only from
        // that thread. That is why release is posted to the same handler.
        handler.post { playback.start(sdk.context(), thread, video.resource) }
        // The return value is ignored, so a run that reaches MAX_PLAY_MS goes on like one that
        // ended, with ended false and error null.
        playback.done.await(MAX_PLAY_MS, TimeUnit.MILLISECONDS)
        val released = CountDownLatch(1)
        // Queued behind start on the same handler, so it runs after start. The player is released
        // before the surface.
        handler.post { playback.player?.release(); playback.surface.release(); released.countDown() }
        released.await(MAX_PLAY_MS, TimeUnit.MILLISECONDS)
        thread.quitSafely()
        markFinished(scheduledTimeMs)
        // These values are read after both latches. If no video format was ever seen, width,
        // height and bitrate go out as -1.
        val format = playback.format
        getListener()?.onComplete(getTestType(), VideoTestResult(
            0L, taskId, taskName, getTestType(), dataEndpoint, System.currentTimeMillis(), video.resource, video.quality,
            isLive, playback.firstFrameMs, playback.firstReadyMs, playback.rebuffers, playback.bytesLoaded,
            format?.width ?: -1, format?.height ?: -1, format?.bitrate ?: -1, playback.durationMs, playback.ended,
            playback.error
        ))
    }

    // One playback: its player is made, told and released on the test's thread; its figures are
    // read once done is counted down, or the time is up.
    private class Playback : AnalyticsListener {
        /**
         * Opened by the end of playback or by an error, whichever comes first. A second countDown
         * does nothing.
         */
        val done = CountDownLatch(1)
        val surface = Surface(SurfaceTexture(0))
        var player: ExoPlayer? = null
        private var preparedAtMs = 0L
        @Volatile var firstFrameMs = -1L
        @Volatile var firstReadyMs = -1L
        @Volatile var rebuffers = 0
        @Volatile var bytesLoaded = 0L
        @Volatile var format: Format? = null
        @Volatile var durationMs = -1L
        @Volatile var ended = false
        @Volatile var error: String? = null

        fun start(context: Context, thread: HandlerThread, url: String) {
            player = ExoPlayer.Builder(context).setLooper(thread.looper).build().apply {
                addAnalyticsListener(this@Playback)
                setVideoSurface(surface)
                setMediaItem(MediaItem.fromUri(url))
                // Taken just before prepare, on the same elapsedRealtime clock as
                // EventTime.realtimeMs, so the times below are ms since prepare.
                preparedAtMs = SystemClock.elapsedRealtime()
                prepare()
                playWhenReady = true
            }
        }

        override fun onPlaybackStateChanged(eventTime: AnalyticsListener.EventTime, state: Int) {
            when (state) {
                // Only the first ready state is timed. For example, preparing at 10 000 ms and
                // becoming ready at 11 250 ms gives 1250. A duration the player reports as unset
                // becomes -1.
                Player.STATE_READY -> if (firstReadyMs < 0) {
                    firstReadyMs = eventTime.realtimeMs - preparedAtMs
                    durationMs = player!!.duration.takeIf { it != C.TIME_UNSET } ?: -1L
                }
                // Buffering again after the first ready state is a stall.
                Player.STATE_BUFFERING -> if (firstReadyMs >= 0) rebuffers++
                Player.STATE_ENDED -> { ended = true; done.countDown() }
            }
        }

        override fun onRenderedFirstFrame(eventTime: AnalyticsListener.EventTime, output: Any, renderTimeMs: Long) {
            if (firstFrameMs < 0) firstFrameMs = eventTime.realtimeMs - preparedAtMs
        }

        override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            // Adds up every load the player reports as completed. Cancelled and failed loads
            // arrive through other callbacks and are not counted.
            bytesLoaded += loadEventInfo.bytesLoaded
        }

        override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
            this.format = format
        }

        override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: PlaybackException) {
            // The wait in runTest ends early, with ended still false.
            this.error = error.errorCodeName
            done.countDown()
        }
    }

    private companion object {
        // The longest the test plays a video, in ms.
        const val MAX_PLAY_MS = 30_000L
    }
}
