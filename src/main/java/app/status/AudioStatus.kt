package app.status

import android.media.AudioManager
import androidx.media3.common.f

/** The audio mode that the call conditions read. */
class AudioStatus(val audioManager: AudioManager) : f()
