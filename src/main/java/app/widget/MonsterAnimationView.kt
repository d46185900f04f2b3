/*
 * The first start builds ITEM_COUNT stars inside container, and a later start reuses them. Each
 * star's single repeating animator moves it down from a y taken from baseView. Its repeat listener
 * moves it back up to a new random x, so all the stars share maxX and random.
 */
package app.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import meteor.test.and.grade.internet.connection.speed.R
import java.util.Random

/**
 * The holiday animation that runs over a screen: a few stars fall from just above baseView down
 * across container, each starting again from a new random x when it reaches the bottom.
 */
class MonsterAnimationView(
	// the view group the falling items are added to, and removed from when the animation stops
	@JvmField val container: ViewGroup,
	// the items start offsetY above this view's top
	@JvmField val baseView: View,
) {
	@JvmField val items = ArrayList<MonsterAnimationItem>()
	@JvmField val random = Random()

	// The largest x an item may start at, so that it stays inside the container; at least 1,
	// because nextInt needs a positive bound.
	@JvmField var maxX = 1

	/**
	 * Adds the items on the first start (and after they were removed); then starts each item's
	 * animators, which repeat until they are ended.
	 */
	fun start() {
		if (items.isEmpty()) {
			// Converts dp to pixels; for example, 24 dp at density 2.0 is 48 px.
			val size = (ITEM_SIZE_DP * container.resources.displayMetrics.density).toInt()
			// For example, a container 1080 px wide with 48 px items gives 1032. A container not
			// yet laid out (width 0) gives 1, so every star starts at x 0.
			maxX = maxOf(1, container.width - size)
			for (i in 0 until ITEM_COUNT) {
				val itemView = ImageView(container.context)
				itemView.setImageResource(R.drawable.star_fill)
				container.addView(itemView, FrameLayout.LayoutParams(size, size))
				val item = MonsterAnimationItem(itemView, size.toFloat())
				// nextInt(maxX) gives a value from 0 to maxX − 1.
				itemView.x = random.nextInt(maxX).toFloat()
				itemView.y = baseView.y - item.offsetY
				// Falls the container's height plus its own, so it leaves the screen fully
				// before it starts again.
				val fall = ValueAnimator.ofFloat(0f, container.height + item.offsetY)
				// Gives a fall time from 4000 to 6999 ms, so the stars fall at different speeds.
				fall.duration = FALL_MIN_MS + random.nextInt(FALL_SPREAD_MS).toLong()
				// The delay of 0 to 2999 ms staggers only the first fall, because ValueAnimator
				// does not apply startDelay on repeats.
				fall.startDelay = random.nextInt(FALL_SPREAD_MS).toLong()
				fall.repeatCount = ValueAnimator.INFINITE
				// Reads baseView.y on every frame, so the stars follow baseView if it moves.
				fall.addUpdateListener { itemView.y = baseView.y - item.offsetY + (it.animatedValue as Float) }
				// Each repeat moves the item to a new random x and back above baseView, the same
				// step as AnimatorCallbacks kind 1.
				fall.addListener(object : AnimatorListenerAdapter() {
					override fun onAnimationRepeat(animation: Animator) {
						// Uses maxX as it was computed on the first start, even if the container
						// has since been resized.
						item.itemView.x = random.nextInt(maxX).toFloat()
						item.itemView.y = baseView.y - item.offsetY
					}
				})
				item.animators.add(fall)
				items.add(item)
			}
		}
		// On a later call this starts the existing animators again rather than adding new stars.
		for (item in items) {
			for (animator in item.animators) {
				animator.start()
			}
		}
	}

	private companion object {
		const val ITEM_COUNT = 8
		const val ITEM_SIZE_DP = 24
		const val FALL_MIN_MS = 4000
		const val FALL_SPREAD_MS = 3000
	}
}
