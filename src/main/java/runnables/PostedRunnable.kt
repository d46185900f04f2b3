/*
 * Sets the starting pose of the filter card and the search field in one pass.
 */
package runnables

import android.view.View
import coverage.CoverageMapFragment

/**
 * Runs once the coverage map's filter card is laid out (kind 10): the card scales from its top
 * edge, and the search field, which takes its place, flips about its top edge and starts hidden.
 */
class PostedRunnable(
    private val fragment: CoverageMapFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        // Does nothing when the fragment has no binding, such as when its view is gone by the time
        // this runs.
        val binding = fragment.binding ?: return
        binding.operatorFilterCardView.third.pivotY = 0f
        binding.locationSearchView.pivotY = 0f
        binding.locationSearchView.rotationX = -90f
        binding.locationSearchView.visibility = View.GONE
    }
}
