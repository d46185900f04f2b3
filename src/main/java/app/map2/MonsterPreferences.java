/*
 * Reads and writes the monster and tip settings, which dialogs were shown, the data-collection
 * consent and the monster position, all in the private "preferences" SharedPreferences file. Every
 * static method fetches that file afresh through the application instance, so the application must
 * exist before any of them is called. getInstance hands out one shared object whose refresh
 * methods do nothing.
 */
package app.map2;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

public final class MonsterPreferences
{
    public static MonsterPreferences instance;

    public static final boolean haveAllDialogsBeenShown(){
        // This is true only when all eight dialog flags are set; an unset flag counts as false and
        // ends the check early.
        return getPreferenceFlag("pref_monster_dialog_welcome") &&
                getPreferenceFlag("pref_monster_dialog_run_speedtest") &&
                getPreferenceFlag("pref_monster_dialog_apps") &&
                getPreferenceFlag("pref_monster_dialog_dashboard") &&
                getPreferenceFlag("pref_monster_dialog_history") &&
                getPreferenceFlag("pref_monster_dialog_coverage") &&
                getPreferenceFlag("pref_monster_dialog_app_performance") &&
                getPreferenceFlag("pref_monster_dialog_app_chooser");
    }

    public static final boolean isMonsterAndTipsEnabled(){
        // Both keys default to true, so before anything is stored the monster and tips count as
        // on.
        return (getPreferences().getBoolean("pref_monster_enabled", true)) && (getPreferences().getBoolean("pref_monster_tips_enabled", true));
    }

    public static final void setPreferenceTrue(String preferenceName){
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        getPreferences().edit().putBoolean(preferenceName, true).apply();
    }

    public static final void setMonsterEnabled(boolean shouldEnable){
        // Writes only when the requested value differs from the stored one, which defaults to
        // true.
        if (isMonsterEnabled() && shouldEnable){
            return;
        }
        if (!isMonsterEnabled() && !shouldEnable) {
            return;
        }
        getPreferences().edit().putBoolean("pref_monster_enabled", shouldEnable).apply();
    }

    public static final void disableTips(){
        isMonsterAndTipsEnabled();
        // Tips are switched off only while the monster is also enabled; with the monster off, the
        // tips flag is left as it is.
        if (isMonsterAndTipsEnabled()){
            getPreferences().edit().putBoolean("pref_monster_tips_enabled", false).apply();
        }
    }

    /**
     * Every value is read from the preferences file on each call, so no cached copy goes stale
     * and there is never anything to refresh.
     */
    public final boolean needsRefresh() {
        return false;
    }

    public final void refresh() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MonsterPreferences getInstance() {
        if (instance == null){
            instance = new MonsterPreferences();
        }
        return instance;
    }

    public static final SharedPreferences getPreferences() {
        return Application.instance.getApplicationContext().getApplicationContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static final boolean hasUserAgreedToCollectData(){
        return getPreferences().getBoolean("pref_has_user_agreed_to_collect_data", false);
    }

    public static final boolean getPreferenceFlag(String preferenceName){
        return getPreferences().getBoolean(preferenceName, false);
    }

    /**
     * The pro look is earned by acknowledging the all-set dialog shown once every tip was seen.
     */
    public static final boolean isProEnabled(){
        return getPreferenceFlag("pref_monster_dialog_pro");
    }

    public static final boolean isMonsterEnabled(){
        return getPreferences().getBoolean("pref_monster_enabled", true);
    }

    public static final void setMonsterPosition(int position){
        // Negative positions are ignored, but zero is stored.
        if(position < 0){
            return;
        } else {
            getPreferences().edit().putInt("pref_monster_position", position).apply();
        }
    }
}
