/*
 * Checks the VIDEO job and the live-stream check against the video server that SdkConfigServer
 * runs. setUp saves the served config before each test so that TaskRun.task finds the measurements
 * task. tearDown closes the server, the database singleton and Koin. The playback test registers a
 * VP8 decoder with Robolectric's codec shadows, runs the task on a background thread and moves the
 * main looper's clock itself until the run ends. The live test calls LiveVideoChecker directly
 * with URLs under the server's /video/ path.
 */
package measurement

import android.media.MediaCodecInfo
import android.media.MediaFormat
import app.result.VideoTestResult
import app.sdk2.ServiceLocator
import app.stub.SdkConfigServer
import io.sentry.android.replay.util.a_2
import io.sentry.internal.debugmeta.c_2
import java.net.URL
import java.util.concurrent.TimeUnit
import livevideo.LiveVideoChecker
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * The VIDEO job as the served "measurements" task runs it: ExoPlayer plays the video stand-in's
 * clip (a VP8 decoder that passes its input through stands in for the device's); and the live
 * check's rules against the stand-in's manifests.
 */
@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {
    private lateinit var server: SdkConfigServer
    private val sdk = ServiceLocator.sdkComponent

    @Before
    fun setUp() {
        server = SdkConfigServer.start(0)
        sdk.attachContext(RuntimeEnvironment.getApplication())
        sdk.configRepository().saveConfigJson(server.readConfig())
    }

    @After
    fun tearDown() {
        server.close()
        SpeedTestDatabase.instance?.let {
            it.close()
            SpeedTestDatabase.instance = null
        }
        GlobalContext.stopKoin()
    }

    @Test
    fun videoPlaysTheServedClipToItsEnd() {
        addPassThroughVp8Decoder()

        // The player's threads wait on Robolectric's clock, which the main looper moves on here.
        val taskRun = TaskRun()
        // TaskRun.run joins its own thread, so it runs on another thread here, leaving this one
        // free to move the clock.
        val run = Thread { taskRun.run(taskRun.task("measurements", "VIDEO")) }.apply { start() }
        // At most 600 rounds of 20 ms of looper time and 5 ms of real sleep: 12 s of clock and
        // about 3 s of real time.
        for (i in 0 until 600) {
            if (!run.isAlive) break
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        // Waits at most one more second; if the run is still alive, completed may lack VIDEO and
        // the cast below fails.
        run.join(1000)
        val result = taskRun.completed["VIDEO"] as VideoTestResult
        assertNull(result.error)
        assertTrue(result.ended)
        assertFalse(result.isLive)
        assertEquals(320, result.width)
        assertEquals(180, result.height)
        assertEquals(1000L, result.durationMs)
        // The bytes loaded must equal the clip's whole length as the server reports it, so the
        // clip was loaded completely.
        assertEquals(URL(result.resource).openConnection().contentLengthLong, result.bytesLoaded)
        // a frame was rendered and the player was ready, each some time after prepare
        assertTrue(result.timeToFirstFrameMs > 0 && result.initialBufferingMs > 0)
        assertEquals(0, result.rebufferCount)
    }

    @Test
    fun liveCheckWantsADashManifestThatIsNotARedirectNorMarkedWasLive() {
        val base = server.video().baseUrl() + "/video/"
        val checker = LiveVideoChecker(c_2(), a_2(sdk.screenStatus()))
        assertTrue(checker.isLiveStream(base + "clip.mpd"))
        // another content type, a redirect, an ended live stream's marker: not live
        assertFalse(checker.isLiveStream(base + "clip.webm"))
        // Each redirect code is tried with a target that would be live on its own.
        for (code in listOf(301, 302, 303)) assertFalse(checker.isLiveStream(base + "moved?code=$code&to=/video/clip.mpd"))
        assertFalse(checker.isLiveStream(base + "clip.mpd?was_live"))
        // no server to answer: not live
        assertFalse(checker.isLiveStream("http://127.0.0.1:1/video/clip.mpd"))
    }

    companion object {
        // A VP8 decoder that passes its input through, standing in for the device's.
        @JvmStatic
        fun addPassThroughVp8Decoder() {
            val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_VP8) }
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in.vp8").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(false)
                    .setProfileLevels(arrayOf()).setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build()
            ).build())
            // The codec is found by the name given above; its input and output buffers hold 10,000
            // bytes, and each input is copied unchanged to the output.
            ShadowMediaCodec.addDecoder("stand-in.vp8", ShadowMediaCodec.CodecConfig(10_000, 10_000) { input, output -> output.put(input) })
        }
    }
}
