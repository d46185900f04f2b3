/*
 * Shows the general settings: a swipe-to-open-menu switch backed by the pref_swipe_menu
 * preference, and a location-permission status with a button to change it. onCreate applies the
 * app theme, builds the toolbar, wires listeners, and calls refreshLocationStatus. That method
 * sets the status text, its color and the button label from the current permission state.
 * onActivityResult calls it again when request code 100 returns, so the screen matches any change
 * made elsewhere.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.map2.MonsterPreferences;
import app.ui.AppUtils;
import app.ui.ThemeColors;
import app.ui.listeners2.BaseDrawerActivity;
import app.ui.listeners2.GeneralSettingsClickListener;
import app.ui.listeners2.SwipeMenuCheckListener;

import androidx.core.content.ContextCompat;

import insets.EdgeToEdgeHelper;

import meteor.test.and.grade.internet.connection.speed.R;

import app.util.Logger2;

public class SettingsGeneralActivity extends BaseDrawerActivity {

    /**
     * Assigned to this activity in onCreate.
     */
    public SettingsGeneralActivity self;

    public TextView locationStatus;
    public Button locationPermissionButton;

    public SwitchCompat swipeMenuSwitch;

    public static final int DEFAULT_LOCATION_STATE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the views inflate with
        // its attributes.
        AppUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_general);
        View rootView = findViewById(R.id.general_settings_root_view);
        EdgeToEdgeHelper.applyEdgeToEdge(rootView);

        self = this;
        Toolbar actionBar = (Toolbar) findViewById(R.id.toolbarGeneralSettingsActivity);
        actionBar.setTitle(getString(R.string.general_settings));
        setSupportActionBar(actionBar);

        // A null action bar only has its exception logged here. The next call has no such guard.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Logger2.logErrorWithTag(npe, "SettingsGeneralActivity");
        }
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBar.setNavigationOnClickListener(new GeneralSettingsClickListener(this, 0));

        swipeMenuSwitch = (SwitchCompat) findViewById(R.id.swSwipeToOpenMenu);
        // Defaults to false when the swipe preference has never been saved.
        boolean prefSwipeMenu = MonsterPreferences.getInstance().getPreferences().getBoolean("pref_swipe_menu", false);
        swipeMenuSwitch.setChecked(prefSwipeMenu);
        swipeMenuSwitch.setOnCheckedChangeListener(new SwipeMenuCheckListener());

        TextView swipeMenuTextView = (TextView) findViewById(R.id.tvSwipeToOpenMenuTitle);
        swipeMenuTextView.setClickable(true);
        swipeMenuTextView.setOnClickListener(new GeneralSettingsClickListener(this, 1));

        locationStatus = (TextView) findViewById(R.id.tvLocationStatus);

        locationPermissionButton = (Button) findViewById(R.id.btChangeLocationPermission);
        locationPermissionButton.setOnClickListener(new GeneralSettingsClickListener(this, 2));

        refreshLocationStatus();
    }

    public final void refreshLocationStatus() {
        // Either fine or coarse location counts as on; only when both are denied is the status
        // shown as off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationStatus.setText(R.string.location_access_is_on);
            locationStatus.setTextColor(ThemeColors.INSTANCE.getAttrColor(this, R.attr.settings_text_permission_granted));
            // When access is on the button offers to deny it, and when off it offers to allow it.
            locationPermissionButton.setText(R.string.settings_deny_permission);
        } else {
            locationStatus.setText(R.string.location_access_is_off);
            locationStatus.setTextColor(ThemeColors.INSTANCE.getAttrColor(this, R.attr.settings_text_permission_denied));
            locationPermissionButton.setText(R.string.settings_allow_permission);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code for the permission change; refreshing here updates the text,
        // color and button label after the user returns.
        if (requestCode == 100) {
            refreshLocationStatus();
        }
    }

}
