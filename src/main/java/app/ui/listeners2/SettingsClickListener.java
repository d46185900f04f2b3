/*
 * Routes clicks on the main settings screen by the code i. Code 0 closes the activity. Codes 1 and
 * 2 open the general and data collection settings screens with a slide-in-from-right animation.
 * Code 3 and any other value flip the monster or holiday switch and apply its new state through
 * SettingsActivity's static setters.
 */
package app.ui.listeners2;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import app.map2.MonsterPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsGeneralActivity;

/**
 * Settings click listener.
 */
public final class SettingsClickListener implements View.OnClickListener {
    /**
     * Branch selector; the default branch handles every value outside 0 to 3, not just 4.
     */
    public final int i;
    public final SettingsActivity activity;

    /**
     * Constructor.
     *
     * @param activity settings activity.
     * @param i        type of listener.
     */
    public SettingsClickListener(SettingsActivity activity, int i) {
        this.i = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (i) {
            case 0: {
                activity.finish();
                break;
            }

            case 1: {
                Intent generalIntent = new Intent(activity, SettingsGeneralActivity.class);
                // The new screen slides in from the right while this one slides out to the left.
                ActivityOptions generalOptions = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                activity.startActivity(generalIntent, generalOptions.toBundle());
                break;
            }
            case 2: {
                MonsterPreferences preferences = MonsterPreferences.getInstance();
                boolean hasAgreed = preferences.hasUserAgreedToCollectData();
                Intent dataColectionIntent = new Intent(activity, SettingsDataCollectionActivity.class);
                // The extras tell the data collection screen that it was opened from settings
                // rather than from the GDPR agreement, and pass the consent value currently stored
                // in MonsterPreferences.
                dataColectionIntent.putExtra("EXTRAS_FROM_GDPR_AGREEMENT", false);
                dataColectionIntent.putExtra("EXTRAS_GDPR_STATE", hasAgreed);
                ActivityOptions dataOptions = ActivityOptions.makeCustomAnimation(activity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
                activity.startActivity(dataColectionIntent, dataOptions.toBundle());
                break;
            }
            case 3: {
                activity.monsterSwitch.toggle();
                // isChecked is read after toggle, so it is the new state; for example, an
                // unchecked switch becomes checked and true is applied.
                SettingsActivity.setMonsterVisibility(activity, activity.monsterSwitch.isChecked());
                break;
            }

            default: {
                activity.holidaySwitch.toggle();
                SettingsActivity.setHolidayMode(activity, activity.holidaySwitch.isChecked());
                break;
            }
        }
    }
}
