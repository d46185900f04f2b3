/*
 * A single-property interface whose implementers must supply a mutable list, since callbacks add
 * and remove animators in it.
 */
package app.transition

import android.animation.Animator

/**
 * Something that runs several animators at once (a transition) and keeps the ones still running:
 * AnimatorCallbacks kind 2 adds each animator when it starts and drops it when it ends.
 */
interface AnimatedHost {
    val activeAnimators: MutableList<Animator>
}
