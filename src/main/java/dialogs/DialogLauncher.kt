/*
 * Routes a permission request's outcome to the receivers passed in. It also answers whether the
 * active network is Wi-Fi.
 */
package dialogs

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import app.parcel.PermissionCallbacks

/**
 * Hands the result of a runtime permission request to the screens that asked for it.
 */
object DialogLauncher {

	/**
	 * Splits the permissions of one request into granted and denied ones and tells each receiver
	 * that is a PermissionCallbacks; a list that stays empty is not reported.
	 */
	@JvmStatic
	fun dispatchPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, vararg receivers: Any) {
		// grantResults is read by the same index as permissions, so the two arrays must have the
		// same length.
		val granted = ArrayList<String>()
		val denied = ArrayList<String>()
		for (i in permissions.indices) {
			// For [A, B] with [GRANTED, DENIED], granted is [A] and denied is [B].
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]) else denied.add(permissions[i])
		}
		for (receiver in receivers) {
			// Receivers that don't implement PermissionCallbacks are skipped silently.
			if (receiver !is PermissionCallbacks) continue
			// A receiver hears the granted permissions before the denied ones, each under the
			// request's code.
			if (granted.isNotEmpty()) receiver.onPermissionsGranted(requestCode, granted)
			if (denied.isNotEmpty()) receiver.onPermissionsDenied(requestCode, denied)
		}
	}

	/** Whether the device's active network is Wi-Fi (the ICMP traceroute's first hop and probe differ on it). */
	@JvmStatic
	fun checkContext(context: Context): Boolean =
		(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
}
