package legendbindings

import android.view.View

/**
 * A layout bound by its root alone. kind only tells the layouts apart (23: the coverage legend).
 */
class SingleViewBinding(
    val root: View,
    val kind: Int
)
