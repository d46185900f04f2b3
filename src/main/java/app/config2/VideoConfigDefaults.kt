/*
 * Provides two fixed video presets, SD and HD, which share every setting but quality and resource.
 */
package app.config2

import ga.VideoManifest

/**
 * As a Kotlin object, each preset is one shared instance created on first access.
 */
object VideoConfigDefaults {
    val sdVideoConfig = VideoConfigItem(
        probability = 50,
        quality = "SD",
        resource = "https://cdn.example/video/360_clipped.mp4",
        routine = "cloudfront",
        manifest = VideoManifest.UNKNOWN,
        ignoreDeviceScreenResolutionProbability = -1
    )

    val hdVideoConfig = VideoConfigItem(
        probability = 50,
        quality = "HD",
        resource = "https://cdn.example/video/720_clipped.mp4",
        routine = "cloudfront",
        manifest = VideoManifest.UNKNOWN,
        ignoreDeviceScreenResolutionProbability = -1
    )
}
