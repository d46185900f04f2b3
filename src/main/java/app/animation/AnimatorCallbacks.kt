/*
 * Routes the callbacks of an AnimatorListenerAdapter by the integer kind, casting the untyped host
 * and extra to whatever that kind expects. A kind paired with the wrong objects fails with
 * ClassCastException only when the callback fires. Kind 1 moves an item on each repeat, kind 2
 * records an animator from its start until its end, and kinds 0, 3 and 4 clean up at the end. Any
 * other kind falls back to the adapter's default behaviour.
 */
package app.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import app.widget.MonsterAnimationItem
import app.widget.MonsterAnimationView
import app.transition.AnimatedHost
import meteor.test.and.grade.internet.connection.speed.R
import androidx.core.view.WindowInsetsAnimationCompat
import app.viewanimation.ViewAnimator
import androidx.collection.ArrayMap

class AnimatorCallbacks(
    val kind: Int,
    val host: Any?,
    val extra: Any?
) : AnimatorListenerAdapter() {

    // Takes the two objects in reverse order; the flag only tells this overload apart.
    constructor(kind: Int, extra: Any?, host: Any?, reversed: Boolean) : this(kind, host, extra)

    override fun onAnimationRepeat(animation: Animator) {
        when (kind) {
            1 -> {
                super.onAnimationRepeat(animation)
                val view = extra as MonsterAnimationView
                val item = host as MonsterAnimationItem

                // The x position is a random value from 0 up to maxX, excluding maxX, so maxX 500
                // gives 0 to 499. nextInt throws if maxX is 0 or negative. The y position is
                // offsetY above the base view's y.
                item.itemView.x = view.random.nextInt(view.maxX).toFloat()
                item.itemView.y = view.baseView.y - item.offsetY
            }
            else -> super.onAnimationRepeat(animation)
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            2 -> {
                val anims = (extra as AnimatedHost)
                // This add pairs with the removal in the kind 2 branch of onAnimationEnd, so
                // activeAnimators holds only animators that have started and not yet ended.
                anims.activeAnimators.add(animation)
            }
            else -> super.onAnimationStart(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            // close the drawer without animation and restore the default scrim colour
            0 -> {
                (host as DrawerLayout).closeDrawer(extra as NavigationView, false)
                host.setScrimColor(-0x67000000)
            }
            // The ended animator is removed both from the map held as host and from the active
            // list.
            2 -> {
                (host as ArrayMap<Animator, *>).remove(animation)
                ((extra as AnimatedHost).activeAnimators.remove(animation))
            }
            3 -> {
                (host as WindowInsetsAnimationCompat).setFraction(1f)
                ViewAnimator.dispatchEnd(extra as View)
            }
            4 -> {
                super.onAnimationEnd(animation)
                val card = host as CardView
                // The animating tag is cleared before the card is hidden and the callback runs, so
                // the callback sees the card as idle.
                card.setTag(R.id.IS_ANIMATING_TAG, false)
                card.visibility = View.GONE
                (extra as () -> Unit).invoke()
            }
            else -> super.onAnimationEnd(animation)
        }
    }
}
