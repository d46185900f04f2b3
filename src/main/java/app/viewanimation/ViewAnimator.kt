/*
 * dispatchEnd has an empty body, so the end of a view's insets animation changes nothing in the
 * app.
 */
package app.viewanimation

import android.view.View

/**
 * The end of a view's window-insets animation, from AnimatorCallbacks kind 3 (the listener
 * androidx.core puts on the animator of a WindowInsetsAnimationCompat). The library tells the
 * view's own insets-animation callback itself; the app keeps no callbacks of its own to tell.
 */
object ViewAnimator {
    @JvmStatic
    fun dispatchEnd(view: View) {
    }
}
