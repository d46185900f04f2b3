/*
 * Static functions that Java can call directly on EdgeToEdgeHelper: they forward to the jsonutil
 * JSON extensions, pad a view by the system bar insets, and store an enum in a Bundle by its name.
 * The object keeps no state, and the JSON wrappers add no rules of their own.
 */
package insets

import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import org.json.JSONArray
import jsonutil.optBooleanOrNull
import jsonutil.optIntOrNull
import jsonutil.optLongOrNull
import jsonutil.optStringOrNull
import jsonutil.putIfNotNull
import org.json.JSONObject

/**
 * Lets a screen's root view draw behind the system bars and pads it by their insets, so its
 * content stays clear of the status and navigation bars. The build tool merged other static
 * helpers into it: the JSON reads and writes of the config parsers.
 */
object EdgeToEdgeHelper {

	/** The array's elements as strings (numbers and booleans in their JSON text), in order. */
	@JvmStatic
	fun toStringList(array: JSONArray): List<String> = List(array.length()) { array.getString(it) }
	// The config parsers' reads of an optional key, called as EdgeToEdgeHelper.optIntOrNull(json,
	// key): null when the key is absent, so the caller falls back.
	@JvmStatic
	fun optIntOrNull(json: JSONObject, key: String): Int? = json.optIntOrNull(key)

	@JvmStatic
	fun optLongOrNull(json: JSONObject, key: String): Long? = json.optLongOrNull(key)

	@JvmStatic
	fun optBooleanOrNull(json: JSONObject, key: String): Boolean? = json.optBooleanOrNull(key)

	/**
	 * getString gives a number or boolean as its text, so 5 reads as "5" instead of failing.
	 */
	@JvmStatic
	fun optStringOrNull(json: JSONObject, key: String): String? = json.optStringOrNull(key)

	// The write of an optional key: a null value leaves it out.
	@JvmStatic
	fun putOptional(json: JSONObject, key: String, value: Any?) = json.putIfNotNull(key, value)

	@JvmStatic
	fun putOptionalString(json: JSONObject, key: String, value: String?) = json.putIfNotNull(key, value)

	@JvmStatic
	fun applyEdgeToEdge(view: View?) {
		if (view == null) return
		ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
			val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
			// setPadding replaces the view's padding on each insets pass, so a rotation or a bar
			// change sets it to the new bar sizes instead of adding to the old.
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
			// Returned unconsumed, so the view's children still receive the same insets.
			insets
		}
	}

	/** Puts the value under key by its name, as the SDK's service reads EXECUTION_TYPE. */
	@JvmStatic
	fun putEnum(bundle: Bundle, key: String, value: Enum<*>) = bundle.putString(key, value.name)
}
