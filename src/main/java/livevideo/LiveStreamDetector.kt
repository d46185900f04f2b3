/*
 * Returns its answer directly as a Boolean, not through a callback.
 */
package livevideo

/** Tells whether the stream at a URL is live. */
interface LiveStreamDetector {
    fun isLiveStream(url: String): Boolean
}
