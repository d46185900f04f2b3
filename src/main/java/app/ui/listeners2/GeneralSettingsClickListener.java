/*
 * Handles clicks on the general settings screen, chosen by the action code. Code 0 closes the
 * activity and 1 flips the swipe menu switch. Any other value logs the current location permission
 * state to analytics and then opens the system app details screen for this package, where the user
 * can change permissions.
 */
package app.ui.listeners2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.ui.Analytics;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsGeneralActivity;

/**
 * Settings click listener.
 */
public final class GeneralSettingsClickListener implements View.OnClickListener {
    public final int action;
    public final SettingsGeneralActivity activity;

    /**
     * Constructor.
     *
     * @param activity      general settings activity ref.
     * @param action        type of action.
     */
    public GeneralSettingsClickListener(SettingsGeneralActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                activity.finish();
                break;
            }

            case 1: {
                activity.swipeMenuSwitch.toggle();
                break;
            }

            default: {
                // The first branch is taken only when both fine and coarse location are missing;
                // holding either one leads to the else branch.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Analytics.INSTANCE.trackEvent("settings_general_activity",
                            "location_permission",
                            "allow_permission");
                } else {
                    Analytics.INSTANCE.trackEvent("settings_general_activity",
                            "location_permission",
                            "deny_permission");
                }
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI scheme points the system settings screen at this app's own
                // entry.
                intent.setData(Uri.parse("package:" + activity.self.getPackageName()));
                // Because it is started for a result, the activity's result callback receives
                // request code 100 when the user leaves the settings screen.
                activity.startActivityForResult(intent, 100);
            }
        }
    }
}
