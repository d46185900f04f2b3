package app.status

import android.content.Context
import android.os.PowerManager

/** The screen state that the screen source's conditions read. */
class ScreenStatus(private val context: Context) {

    // Interactive is the screen being on.
    fun isScreenOn(): Boolean = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
