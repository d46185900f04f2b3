package app.speedtest2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import android.util.Log;

import java.util.Random;

import listeners.HistoryListener;
import dialogs.AppDialog;
import ui.adapter.HeaderViewHolder;
import app.util.Logger2;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import model.SpeedTestResult;
import model.SpeedTestResultRow;
import monster.MonsterBadge;
import monster.SimpleMonsterDialog;
import app.map2.MonsterPreferences;
import app.ui.Analytics;
import app.ui.AppUtils;

/**
 * One click listener shared by several unrelated buttons. `action` picks the branch and fixes what
 * `target` and `extra` must be; a mismatched pair throws ClassCastException only when the button
 * is clicked.
 */
public final class AgreeClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object extra;

    public AgreeClickListener(int action, Object target, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0 -> {
                Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "check_usage");
                // Action 0: `target` is the SpeedTestFragment and `extra` the dialog's checkbox.
                final var checkBox = (CheckBox) extra;
                // The dialog is recorded as seen only when the box is ticked; otherwise the
                // preference is left untouched.
                if (checkBox.isChecked()) {
                    MonsterPreferences.setPreferenceTrue("pref_monster_dialog_data_usage");
                }
                final var activityContext = ((SpeedTestFragment) this.target).getContext();
                Random random = AppUtils.random;
                // Open the system data usage screen
                try {
                    // The explicit component names an activity inside the Settings app. Where no
                    // such activity exists, startActivity throws ActivityNotFoundException, which
                    // is logged rather than crashing the click.
                    Intent intent = new Intent("android.intent.action.MAIN", null);
                    intent.setComponent(new ComponentName("com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity"));
                    activityContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger2.logErrorWithTag(e, "Utils");
                } catch (IllegalStateException e) {
                    Logger2.logErrorWithTag(e, "Utils");
                }
                return;
            }
            case 1 -> {
                // The optional extra listener runs before the skip check, so it fires even on a
                // click that is swallowed below.
                View.OnClickListener extraClick = (View.OnClickListener) this.extra;
                if (extraClick != null)
                    extraClick.onClick(view);
                SimpleMonsterDialog monsterDialog = (SimpleMonsterDialog) this.target;
                MonsterBadge monsterBadge = monsterDialog.monsterBadge;
                SimpleMonsterDialog skipNextClick = monsterDialog;
                // One click is consumed and the flag cleared, so only the next click is ignored.
                if (skipNextClick.skipNextClick)
                    monsterDialog.skipNextClick = false;
                else if (!monsterBadge.layoutReady)
                    Logger2.logWithTag("SimpleMonsterDialog", "Monster layout not ready yet");
                else if (monsterDialog.state != 4) {
                    // The state check makes the reset and the three addView calls run once per
                    // entry into state 4.
                    monsterDialog.state = 4;
                    monsterDialog.action = "";
                    monsterDialog.label = "";
                    // Both buttons are hidden (8 is View.GONE) and lose their listeners, so stale
                    // actions cannot fire.
                    monsterDialog.leftButton.setVisibility(8);
                    monsterDialog.leftButton.setOnClickListener((View.OnClickListener) null);
                    monsterDialog.rightButton.setVisibility(8);
                    monsterDialog.rightButton.setOnClickListener((View.OnClickListener) null);
                    monsterDialog.resetState();
                    if (monsterDialog.hintTarget != null) {
                        monsterDialog.hintTarget = null;
                        monsterDialog.hintView.setVisibility(8);
                    }
                    // Children added later draw on top, so the delete icon sits over the badge and
                    // the badge over the gradient.
                    monsterBadge.container.addView(monsterBadge.bottomGradient);
                    monsterBadge.container.addView(monsterBadge.badgeLayout);
                    monsterBadge.container.addView(monsterBadge.deleteIcon);
                    monsterBadge.cancelDelete();
                }
                return;
            }
            case 2 -> {
                try {
                    // Action 2 comes from the two-argument constructor: `extra` is a Context,
                    // `target` an Intent. Only ActivityNotFoundException is caught.
                    final var context = (Context) extra;
                    final var resolutionIntent = (Intent) target;
                    context.startActivity(resolutionIntent);
                } catch (ActivityNotFoundException e) {
                    Log.w("DeferredLifecycleHelper", "Failed to start resolution intent", e);
                }
                return;
            }
            case 3 -> {
                SettingsDataCollectionActivity settingsActivity = (SettingsDataCollectionActivity) this.target;
                // The dialog is dismissed first; the server test runs only when the screen was not
                // opened from the GDPR agreement.
                final var dialog = (AppDialog) extra;
                dialog.dismiss();
                boolean fromGdprAgreement = settingsActivity.fromGdprAgreement;
                if (!fromGdprAgreement) {
                    Application.getConnectionService().testServers();
                }
                return;
            }
            default -> {
                // Every action other than 0 to 3 opens the details of a history row.
                AppUtils.hideKeyboard(view);
                final var headerViewHolder = (HeaderViewHolder) this.target;
                final var model = (SpeedTestResultRow) this.extra;
                final HistoryListener listener = headerViewHolder.listener;
                // Without a listener the click does nothing but hide the keyboard. The listener
                // must be a MainActivity or the cast throws.
                if (listener != null) {
                    final Activity activity = (MainActivity) listener;
                    final SpeedTestResult speedTestResult = model.result;
                    Intent intent = new Intent(activity, TestDetailsActivity.class);
                    intent.putExtra("SPEEDTEST_ID", speedTestResult.id);
                    final var analytics = Analytics.INSTANCE;
                    analytics.trackEvent("tap_history_speedtestdetails");
                    // The result returns to MainActivity under request code 4000.
                    activity.startActivityForResult(intent, 4000);
                }
                return;
            }
        }
    }

    /**
     * Shortcut for action 2, filling the fields in the order its branch casts them.
     */
    public AgreeClickListener(Context context, Intent intent) {
        this.action = 2;
        this.extra = context;
        this.target = intent;
    }
}
