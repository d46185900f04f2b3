/*
 * Wraps one ExoPlayer instance in a type declared Serializable.
 */
package app.player

import java.io.Serializable
import androidx.media3.exoplayer.ExoPlayer

class ExoPlayerHolder(val exoPlayer: ExoPlayer): Serializable
