/*
 * Groups what a video test needs: an info provider, the platform, a resource name, an optional URL
 * format, optional resource getters and the test length.
 */
package video.test

import app.player.VideoInfoProvider
import resource.ResourceGetter
import platform.Platform
import remote.RemoteResourceGetter

internal data class VideoTestComponents(
    val videoTest: VideoInfoProvider,
    val platform: Platform,
    val resource: String,
    val urlFormat: String?,
    val resourceGetter: ResourceGetter?,
    val testLength: Long,
    val remoteResourceGetter: RemoteResourceGetter?
)
