package app.player

import java.io.Serializable
import app.playback.PlaybackEngine

/**
 * Serializing the holder also serializes exoPlayer, so it must be Serializable then.
 */
class ExoPlayerHolder(val exoPlayer: PlaybackEngine): Serializable
