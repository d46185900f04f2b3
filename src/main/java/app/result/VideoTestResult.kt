/*
 * Holds one video playback's measurements beside the JobResult fields and writes them under
 * lower-case video_ keys through writeJson.
 */
package app.result

import job.JobResult
import org.json.JSONObject

/**
 * The video job's result: the video played (its address and quality), whether the live check found
 * it live, and what the playback measured: the time from prepare to the first rendered frame and
 * to the first ready state (the initial buffering), how often it buffered again after that, the
 * media bytes loaded, the video's size, bitrate and duration, whether it played to its end, and
 * the player's error, if any. A figure that never came is -1.
 */
class VideoTestResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val resource: String,
    val quality: String,
    val isLive: Boolean,
    val timeToFirstFrameMs: Long,
    val initialBufferingMs: Long,
    val rebufferCount: Int,
    val bytesLoaded: Long,
    val width: Int,
    val height: Int,
    val bitrate: Int,
    val durationMs: Long,
    val ended: Boolean,
    val error: String?
) : JobResult() {

    /**
     * Writes into the object the caller passes in, as one chain, because each put returns the same
     * JSONObject. Every figure is non-null, so a measurement that never came is written as -1
     * rather than left out. Only error goes through putOpt and is skipped when null, so a run
     * without an error has no video_error key.
     */
    override fun writeJson(jsonObject: JSONObject) {
        jsonObject.put("video_resource", resource).put("video_quality", quality).put("video_is_live", isLive)
            .put("video_time_to_first_frame_ms", timeToFirstFrameMs).put("video_initial_buffering_ms", initialBufferingMs)
            .put("video_rebuffer_count", rebufferCount).put("video_bytes_loaded", bytesLoaded)
            .put("video_width", width).put("video_height", height).put("video_bitrate", bitrate)
            .put("video_duration_ms", durationMs).put("video_ended", ended).putOpt("video_error", error)
    }
}
