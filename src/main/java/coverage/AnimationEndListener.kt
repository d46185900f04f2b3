package coverage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * The end of the coverage map's search animations, told apart by mode. Opening the search: 0 the
 * search button is gone, 1 the filter card is gone, 2 the search field is in and takes the
 * keyboard. Closing it (showSearchView): 3 the search button is back, 4 the search field is gone,
 * 5 the filter card is back.
 */
class AnimationEndListener(
    private val fragment: CoverageMapFragment,
    private val mode: Int
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // The view may be gone by the time an animation ends.
        val binding = fragment.binding ?: return
        when (mode) {
            0 -> binding.locationSearchButton.visibility = View.GONE
            1 -> binding.operatorFilterCardView.third.visibility = View.INVISIBLE
            2 -> {
                val field = binding.locationSearchView.binding.secondary
                field.requestFocus()
                val keyboard = field.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                keyboard.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT)
            }
            3 -> binding.locationSearchButton.isEnabled = true
            4 -> binding.locationSearchView.visibility = View.GONE
            5 -> binding.operatorFilterCardView.third.visibility = View.VISIBLE
        }
    }
}
