package insets

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Lets a screen's root view draw behind the system bars and pads it by their insets, so its
 * content stays clear of the status and navigation bars.
 */
object EdgeToEdgeHelper {

	@JvmStatic
	fun applyEdgeToEdge(view: View?) {
		if (view == null) return
		ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
			val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
			insets
		}
	}
}
