package databinding

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import meteor.test.and.grade.internet.connection.speed.R

/**
 * Views of the map screen's "no location permission" card (layout_no_permission).
 */
class LayoutNoPermissionBinding(
    val root: CardView,
    val btSettingsPermissionMapFragment: Button,
    val messageNoPermission: TextView
) {
    companion object {
        /** A missing view fails at once with an NPE that names it. */
        @JvmStatic
        fun bind(view: View): LayoutNoPermissionBinding {
            val button = view.findViewById<Button>(R.id.btSettingsPermissionMapFragment)
                ?: throw missing(view, R.id.btSettingsPermissionMapFragment)
            val message = view.findViewById<TextView>(R.id.messageNoPermission)
                ?: throw missing(view, R.id.messageNoPermission)
            return LayoutNoPermissionBinding(view as CardView, button, message)
        }

        private fun missing(view: View, id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
