package app.ui.listeners2;

import android.widget.CompoundButton;

import app.map2.MonsterPreferences;

/**
 * Saves the swipe menu setting when its switch is toggled.
 */
public final class SwipeMenuCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Constructor.
     */
    public SwipeMenuCheckListener() { }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called first so the preferences singleton exists before its shared preferences are read.
        MonsterPreferences.getInstance();
        MonsterPreferences.getPreferences().edit().putBoolean("pref_swipe_menu", isChecked).apply();
    }
}
