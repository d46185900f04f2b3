package app.speedtest2

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import dialogs.DialogLauncher
import meteor.test.and.grade.internet.connection.speed.R
import app.parcel.PermissionDialogBuilder
import app.map2.MonsterPreferences
import rationale.PermissionRationaleDialog

/**
 * Click listener that first shows or moves the monster badge of the fragment held by [holder],
 * then either opens the app's system settings page or asks for the location permissions.
 */

class PermissionClickListener(val holder: androidx.media3.common.n, val grantable: Boolean) :
    View.OnClickListener {
    @Override
    override fun onClick(view: View) {
        // The holder's s must be a SpeedTestFragment, or this cast throws.
        val owner = holder.s as SpeedTestFragment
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
            val dialog = PermissionRationaleDialog(owner, 1)
            DialogLauncher.launch(
                PermissionDialogBuilder(
                    dialog,
                    permissionCodes,
                    1,
                    dialog.getContext().getString(R.string.rationale_ask),
                    dialog.getContext().getString(android.R.string.ok),
                    dialog.getContext().getString(android.R.string.cancel),
                    -1
                )
            )
        }
    }
}
