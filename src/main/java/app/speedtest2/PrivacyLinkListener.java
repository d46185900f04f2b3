/*
 * Handles clicks whose effect is fixed by an int action. Most values mark one monster-dialog
 * preference true, action 6 only logs a skipped rating, action 1 does nothing, and any value
 * outside 0 to 8 logs a privacy policy link visit.
 */
package app.speedtest2;

import android.view.View;

import app.map2.MonsterPreferences;
import app.ui.Analytics;

public final class PrivacyLinkListener implements View.OnClickListener {
    public final int action;

    public PrivacyLinkListener(int action) {
        this.action = action;
    }

    private final void ignoreClick(View view) {
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Only this branch refreshes MonsterPreferences afterwards, and only when
                // needsRefresh reports that a refresh is due.
                MonsterPreferences.setPreferenceTrue("pref_monster_dialog_apps");
                if (MonsterPreferences.getInstance().needsRefresh()) {
                    MonsterPreferences.getInstance().refresh();
                }
                return;
            case 1:
                // Action 1 does nothing. Here break has the same effect as return, because no code
                // follows the switch.
                break;
            case 2:
                MonsterPreferences.setPreferenceTrue("pref_monster_dialog_app_chooser");
                break;
            case 3:
                MonsterPreferences.setPreferenceTrue("pref_monster_dialog_app_performance");
                return;
            case 4:
                MonsterPreferences.setPreferenceTrue("pref_monster_dialog_history");
                return;
            case 5:
                MonsterPreferences.setPreferenceTrue("pref_monster_dialog_coverage");
                return;
            case 6:
                Analytics.INSTANCE.trackEvent("main_activity", "monster_dialog_rate_skipped", "rate_skipped");
                return;
            case 7:
                MonsterPreferences.setPreferenceTrue("pref_monster_dialog_pro");
                return;
            case 8:
                MonsterPreferences.setPreferenceTrue("pref_monster_dialog_dashboard");
                return;
            default:
                Analytics.INSTANCE.trackEvent("privacy_policy_visit_link_setting");
                return;
        }
    }
}
