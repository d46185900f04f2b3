package cardbindings

import android.view.View
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Four views of a card, looked up once. kind only tells the layouts apart: 0 is the coverage map's
 * no-permission card (first and fourth are its CardView, second its button, third its message), 9
 * the filter card (change button, network type, the card, operator).
 */
class FourViewBinding(
    val kind: Int,
    val first: View,
    val second: View,
    val third: View,
    val fourth: View
) {
    companion object {
        /** Binds layout_no_permission_coverage; a missing view fails here, naming it. */
        @JvmStatic
        fun bind(view: View): FourViewBinding {
            val button = view.findViewById<View>(R.id.noPermissionButton)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.noPermissionButton))
            val message = view.findViewById<View>(R.id.noPermissionMessage)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.noPermissionMessage))
            val card = view as CardView
            return FourViewBinding(0, card, button, message, card)
        }
    }
}
