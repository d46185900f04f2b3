package app.util

import ad.DataUsageLimits
import ad.DataUsageUnit
import app.assistant.AssistantDefaults
import app.config2.AdaptiveConfig
import app.config2.AppConfig
import app.config2.AssistantConfig
import app.config2.BackgroundConfig
import app.config2.BatteryRules
import app.config2.BundleRules
import app.config2.ConnectionCheckConfig
import app.config2.ConstraintTaskConfig
import app.config2.DefaultTests
import app.config2.DownloadConfig
import app.config2.IcmpTestConfig
import app.config2.IdleRules
import app.config2.IdleTaskRecord
import app.config2.InnerTubeConfig
import app.config2.NrCellConfig
import app.config2.RegionRestrictionsConfig
import app.config2.SamplingConfig
import app.config2.ServerResponseTestConfig
import app.config2.SpeedTestConfig
import app.config2.TestConfig
import app.config2.TestSuiteConfig
import app.config2.ThroughputTestConfig
import app.config2.ThroughputUploadTestConfig
import app.config2.TracerouteConfig
import app.config2.UdpConfig
import app.config2.UdpTargets
import app.config2.VideoQualities
import app.config2.VideoTestConfig
import app.config2.WifiScanConfig
import app.logging.SentryLoggingDefaults
import app.network.NetworkGeneration
import app.tests.TestDefaults
import io.sentry.android.core.SentryLogcatAdapter

/**
 * The app's error logger, the SDK's config defaults (createDefaultConfig) and the generation of a
 * network type (networkGenerationOf). The build tool merged other helpers into this class; those
 * members wait in src/pending/java/app/util/Logger2.kt for the classes they use.
 */
abstract class Logger2 {

    companion object {
        /**
         * A new AppConfig is built on every call, so the download and upload ArrayLists are never
         * shared between callers.
         */
        @JvmStatic
        fun createDefaultConfig(): AppConfig {
            val excludedDevices = SentryLoggingDefaults.DEFAULT_DEVICES_EXCLUDED_FROM_SENTRY_LOGGING
            // The lookarounds make the first pattern capture only the text after "nrState=" up to
            // the next non-word character. "nrState=CONNECTED," yields "CONNECTED". Text that ends
            // right after the value has no non-word character following it and does not match.
            val backgroundConfig = BackgroundConfig(
                "(?<=nrState=)(.*?)(?=\\W)", true, "https://api64.ipify.org?format=txt", 500, 400, 1,
                3600000L, 604800000L, true, false, false, 0, false, false, false, false, 1, true, 0, excludedDevices,
                false, false, true, false, true, true, true, false, false
            )

            val constraintTaskConfig = ConstraintTaskConfig(
                600000L, 30L, 10000L, 2000L, 10000L, 2000L, 1, 300L, false, 10000L, 5L, 0, -1, 600000L
            )

            val udpConfig = UdpConfig(listOf(UdpTargets.FIRST, UdpTargets.SECOND), true, 0, false, false)

            val samplingConfig = SamplingConfig(1, 10, 62)

            val testConfig = TestConfig(
                90, 415, 415, 95, 80, 50, "max_latency_threshold",
                listOf(BatteryRules.FIRST, BatteryRules.SECOND, BatteryRules.THIRD),
                listOf(IdleRules.FIRST, IdleRules.SECOND),
                listOf(BundleRules.FIRST, BundleRules.SECOND, BundleRules.THIRD, BundleRules.FOURTH, BundleRules.FIFTH)
            )

            val speedTestConfig = SpeedTestConfig(
                5000, 10000, 5000, 5000, 4, 0L, 5000, 30L, 5, 20000, 3000, 50L, false, 5000, 10000, 4,
                0L, 5000, false, 30L, 0, 1024, 0, 1024, testConfig
            )

            val videoQualities = listOf(VideoQualities.FIRST, VideoQualities.SECOND)

            val innerTubeConfig = InnerTubeConfig(
                "https://www.youtube.com/youtubei/v1/player", "", "WEB", "2.20200720.00.02",
                "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36"
            )

            val playerBufferConfig = AdaptiveConfig(
                10000, 25000, 25000, 0.7F, 10000000L, 2000, 0, 3900000L, 160000L, 1300000L, 1500000L,
                5000000L, 5000000L, 5000000L, 10000000L, 3000L, 0L, 58000L, false, 0.97F, 1.03F
            )

            // Group 1 of the player-response pattern is the JSON object. The hidden-input pattern
            // yields each field's name in group 1 and its value in group 2. The %s in the info URL
            // takes the video id.
            val videoTestConfig = VideoTestConfig(
                4000, 4000, 30000, 15000, 30000L, 0L, 30000L, 30000L, 30000L, videoQualities, 0L,
                "https://www.youtube.com/get_video_info?html5=1&c=TVHTML5&cver=7.20201028&video_id=%s", false, 3,
                innerTubeConfig,
                "https://consent.youtube.com/s",
                "var\\s+ytInitialPlayerResponse\\s*=\\s*(\\{.*\\});(\\s*var\\s+meta\\s*=|</script>)",
                "<input type=\"hidden\"\\sname=\"(\\w+)\"\\svalue=\"([^\"]*)\">", playerBufferConfig, "", 30L
            )

            val tracerouteConfig = TracerouteConfig(emptyList(), 30, 3, 100L, 1000L)

            val delayConfig = IdleTaskRecord(0L, 0L, 500L)

            val testSize = TestDefaults.DEFAULT_TEST_SIZE
            val downloadTests = arrayListOf(
                DownloadConfig("https://cdn.example/download/testfile", 25000L, 0L, testSize, -1)
            )

            val uploadTests = arrayListOf(
                ThroughputUploadTestConfig(
                    "https://uploads.example/uploadfile", "PUT", 25000L, 0, 0L,
                    2L, false, false, false, false, testSize, -1
                )
            )

            val throughputConfig = ThroughputTestConfig(downloadTests, uploadTests)

            val serverResponseTestConfig = ServerResponseTestConfig(
                arrayListOf(), 1, 20, 10000L, 20, 10050, "probe.example", false, null, null, null, null
            )

            val icmpConfig = IcmpTestConfig(
                "www.google.com", TestDefaults.ICMP_TEST_SERVERS, 5, 10000L, 56, 1000, "", false, 200, 5000, 30, 60000,
                3, 0, "255.255.255.255", "/128", 1, 1, false, false, false, false
            )

            val timeoutConfig = NrCellConfig(0L, 0L, 10000L)

            val trafficConfig = DataUsageLimits(0L, 0L, DataUsageUnit.B)

            val reportConfig = WifiScanConfig(10, 600000L, false, -1, -1)

            val assistantConfig = AssistantConfig(AssistantDefaults.RULES)

            val testSuiteConfig = TestSuiteConfig(DefaultTests.ALL)

            val ftpImageConfig = ConnectionCheckConfig(7000L, true, false)

            val regionRestrictionsConfig = RegionRestrictionsConfig(emptyList())

            return AppConfig(
                backgroundConfig,
                constraintTaskConfig,
                udpConfig,
                samplingConfig,
                speedTestConfig,
                videoTestConfig,
                tracerouteConfig,
                delayConfig,
                throughputConfig,
                serverResponseTestConfig,
                icmpConfig,
                timeoutConfig,
                trafficConfig,
                reportConfig,
                assistantConfig,
                testSuiteConfig,
                ftpImageConfig,
                regionRestrictionsConfig
            )
        }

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

        @JvmStatic
        fun networkGenerationOf(type: Int): NetworkGeneration {
            // 18 is the only code mapped to IWLAN and 20 (NR) the only one to FIVE_G. Any other code
            // outside 0..15 gives UNKNOWN.
            if (type != 18) {
                return when (type) {
                    0 -> NetworkGeneration.UNKNOWN
                    1 -> NetworkGeneration.TWO_G
                    2 -> NetworkGeneration.TWO_G
                    3 -> NetworkGeneration.THREE_G
                    4 -> NetworkGeneration.TWO_G
                    5 -> NetworkGeneration.THREE_G
                    6 -> NetworkGeneration.THREE_G
                    7 -> NetworkGeneration.TWO_G
                    8 -> NetworkGeneration.THREE_G
                    9 -> NetworkGeneration.THREE_G
                    10 -> NetworkGeneration.THREE_G
                    11 -> NetworkGeneration.TWO_G
                    12 -> NetworkGeneration.THREE_G
                    13 -> NetworkGeneration.FOUR_G
                    14 -> NetworkGeneration.THREE_G
                    15 -> NetworkGeneration.THREE_POINT5_G
                    20 -> NetworkGeneration.FIVE_G
                    else -> NetworkGeneration.UNKNOWN
                }
            }
            return NetworkGeneration.IWLAN
        }
    }
}
