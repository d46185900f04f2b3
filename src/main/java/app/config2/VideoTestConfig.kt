package app.config2

/**
 * The video test's settings: the videos to pick from, the page and player addresses and patterns
 * it reads, and the adaptive player's settings. No code in this source reads the timing values,
 * so they are named by their position.
 */
data class VideoTestConfig(
    val value0: Int,
    val value1: Int,
    val value2: Int,
    val value3: Int,
    val value4: Long,
    val value5: Long,
    val value6: Long,
    val value7: Long,
    val value8: Long,
    val videoConfigItems: List<VideoConfigItem>,
    val value10: Long,
    val videoInfoUrl: String,
    val value12: Boolean,
    val value13: Int,
    val innerTubeConfig: InnerTubeConfig,
    val consentUrl: String,
    val playerResponsePattern: String,
    val hiddenInputPattern: String,
    val adaptiveConfig: AdaptiveConfig,
    val value19: String,
    val value20: Long
)
