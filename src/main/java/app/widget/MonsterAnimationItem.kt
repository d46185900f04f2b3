/*
 * Holds what MonsterAnimationView needs to move and restart one star.
 */
package app.widget

import android.animation.ValueAnimator
import android.view.View

/**
 * One falling item of the holiday animation: its view, how far above the base view it starts,
 * and the animators that move it.
 */
class MonsterAnimationItem(
	@JvmField val itemView: View,
	@JvmField val offsetY: Float,
) {
	/**
	 * Filled by MonsterAnimationView.start and empty until then.
	 */
	@JvmField val animators = ArrayList<ValueAnimator>()
}
