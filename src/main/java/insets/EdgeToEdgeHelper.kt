package insets

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.json.JSONArray

/**
 * Lets a screen's root view draw behind the system bars and pads it by their insets, so its
 * content stays clear of the status and navigation bars.
 */
object EdgeToEdgeHelper {

	/** The array's elements as strings (numbers and booleans in their JSON text), in order. */
	@JvmStatic
	fun toStringList(array: JSONArray): List<String> = List(array.length()) { array.getString(it) }

	@JvmStatic
	fun applyEdgeToEdge(view: View?) {
		if (view == null) return
		ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
			val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
			insets
		}
	}

	/** Puts the value under key by its name, as the SDK's service reads EXECUTION_TYPE. */
	@JvmStatic
	fun putEnum(bundle: Bundle, key: String, value: Enum<*>) = bundle.putString(key, value.name)
}
