/*
 * Wraps a message card, looking up its message once in bind.
 */
package databinding

import android.view.View
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

/**
 * layout_message_card: a card with one message.
 */
class MessageCardBinding(
    val root: View,
    val message: View
) {
    companion object {
        @JvmStatic
        fun bind(view: View): MessageCardBinding {
            // A missing message view fails with its resource name.
            val message = view.findViewById<View>(R.id.message)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.message))
            // root is typed View but must be a CardView, or the cast throws ClassCastException.
            return MessageCardBinding(view as CardView, message)
        }
    }
}
