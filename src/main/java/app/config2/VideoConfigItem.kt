/*
 * Describes one video entry: a probability, quality label, resource, routine, manifest and a
 * second probability.
 */
package app.config2

import ga.VideoManifest

data class VideoConfigItem(
    val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String,
    val manifest: VideoManifest,
    val ignoreDeviceScreenResolutionProbability: Int
)
