/*
 * Wraps the location-off card and its message. bind looks the message up once.
 */
package databinding

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Views of the map screen's "location is switched off" card (layout_gps_switched_on).
 */
class LayoutGpsSwitchedOnBinding(
    val root: CardView,
    val messageGpsSwitchedOn: TextView
) {
    companion object {
        /** A missing view fails at once with an NPE that names it. */
        @JvmStatic
        fun bind(view: View): LayoutGpsSwitchedOnBinding {
            // The resource name in the message tells which view is missing from the layout.
            val message = view.findViewById<TextView>(R.id.messageGpsSwitchedOn)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.messageGpsSwitchedOn))
            // The view passed must be the card itself, a CardView, or the cast throws.
            return LayoutGpsSwitchedOnBinding(view as CardView, message)
        }
    }
}
