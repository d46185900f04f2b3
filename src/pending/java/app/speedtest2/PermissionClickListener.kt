package app.speedtest2

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import meteor.test.and.grade.internet.connection.speed.R
import app.map2.MonsterPreferences

/**
 * Click listener that first shows or moves the monster badge of the fragment held by [holder],
 * then either opens the app's system settings page or asks for the location permissions.
 */

class PermissionClickListener(val holder: LocationPermissionAction, val grantable: Boolean) :
    View.OnClickListener {
    @Override
    override fun onClick(view: View) {
        val owner = holder.fragment
        // The badge step is skipped when the fragment has no monsterBadge.
        owner.monsterBadge?.let { ad ->
            MonsterPreferences.getInstance()
            // Shows the badge when the monster feature is on; otherwise it is pinned to the screen
            // edge.
            if (MonsterPreferences.isMonsterEnabled()) {
                ad.show()
            } else {
                owner.monsterBadge!!.snapToEdge()
            }
        }

        // When grantable is true, the user is sent to this app's system settings page instead of
        // being asked again.
        if (grantable) {
            val activity: android.app.Activity? = owner.requireActivity()
            // The package: scheme makes the settings screen open this app's own details.
            val uri = Uri.parse("package:" + activity!!.packageName)
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // A new task is needed so settings open as their own activity stack.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        } else {
            // Both coarse and fine location are asked for together, with request code 1.
            val permissionCodes =
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            // EasyPermissions shows the rationale first when the system asks for one.
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(owner, 1, *permissionCodes)
                    .setRationale(owner.getString(R.string.rationale_ask))
                    .setPositiveButtonText(owner.getString(android.R.string.ok))
                    .setNegativeButtonText(owner.getString(android.R.string.cancel))
                    .setTheme(-1)
                    .build()
            )
        }
    }
}
