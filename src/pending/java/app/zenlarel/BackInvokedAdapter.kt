package app.zenlarel

import android.window.OnBackInvokedCallback

import navigation.CallbackTarget

import kotlin.jvm.functions.Function0

/**
 * Bridges a platform back-invoked callback to one of several target types; kind must match the
 * target's runtime type or the cast fails.
 */
class BackInvokedAdapter(val target: Any?, val kind: Int) : OnBackInvokedCallback {
    // The kind selects how the wrapped target is notified of the back event
    override fun onBackInvoked() {
        // Any kind other than 0, 1 or 2 treats the target as a Runnable.
        when (kind) {
            0 -> (target as ExposureRunnable).handleBackInvoked()
            1 -> (target as Function0<*>).invoke()
            2 -> (target as CallbackTarget).handleBackInvoked()
            else -> (target as Runnable).run()
        }
    }
}
