package sheetbindings

import android.view.View

/**
 * Three views of a card, looked up once: the card, its button and its text. kind only tells the
 * layouts apart (22: the coverage map's background-location card).
 */
class ThreeViewBinding(
    val first: View,
    val second: View,
    val third: View,
    val kind: Int
)
