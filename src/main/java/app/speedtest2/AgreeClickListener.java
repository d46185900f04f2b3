/*
 * Routes clicks from several unrelated buttons through one View.OnClickListener: the int action
 * chosen at construction selects a branch, and the two Object slots carry whatever that branch
 * casts them to. Action 0 records a data-usage checkbox and opens the system data usage settings,
 * action 2 starts a resolution intent from a context, action 3 dismisses a bottom sheet and may
 * turn on data collection, and every other value opens test details for a history row. No field
 * changes after construction, so one instance can handle repeated clicks.
 */
package app.speedtest2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import android.util.Log;


import listeners.HistoryListener;
import app.consent2.SdkManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import org.koin.java.KoinJavaComponent;
import ui.adapter.HeaderViewHolder;
import app.util.Logger2;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import model.SpeedTestResult;
import model.SpeedTestResultRow;
import monster.MonsterBadge;
import app.map2.MonsterPreferences;
import app.ui.Analytics;
import app.ui.AppUtils;

/**
 * One click listener shared by several unrelated buttons. `action` picks the branch and fixes what
 * `target` and `extra` must be; a mismatched pair throws ClassCastException only when the button
 * is clicked.
 */
// The build tool merged the first design of the monster popup's close button into this class as
// action 1; it waits in src/pending/java/app/speedtest2/AgreeClickListener.java.
public final class AgreeClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; every value other than 0, 2 and 3 takes the history-row branch in
     * onClick.
     */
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
                final var checkBox = (CheckBox) extra;
                // The preference is only ever set true here; an unchecked box leaves any earlier
                // stored value unchanged.
                if (checkBox.isChecked()) {
                    MonsterPreferences.setPreferenceTrue("pref_monster_dialog_data_usage");
                }
                final var activityContext = ((SpeedTestFragment) this.target).getContext();
                // Open the system data usage screen
                try {
                    // An explicit component names the settings app's data usage screen; if the
                    // device has no such activity, startActivity throws ActivityNotFoundException,
                    // which is logged so the click ends without crashing.
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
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
            case 2 -> {
                try {
                    // The two-argument constructor fills these slots, putting the Intent in target
                    // and the Context in extra.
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
                final var dialog = (BottomSheetDialog) extra;
                // The sheet is dismissed before the flag is read, so it closes whether or not data
                // collection is enabled.
                dialog.dismiss();
                boolean fromGdprAgreement = settingsActivity.fromGdprAgreement;
                // Data collection is switched on through the injected SdkManager only when the
                // activity was not opened from the GDPR agreement flow.
                if (!fromGdprAgreement) {
                    ((SdkManager) KoinJavaComponent.get(SdkManager.class)).enableDataCollection();
                }
                return;
            }
            default -> {
                AppUtils.hideKeyboard(view);
                final var headerViewHolder = (HeaderViewHolder) this.target;
                final var model = (SpeedTestResultRow) this.extra;
                // With no listener on the holder, the click only hides the keyboard.
                final HistoryListener listener = headerViewHolder.listener;
                if (listener != null) {
                    // The listener must be a MainActivity. The result id travels as the
                    // SPEEDTEST_ID extra, and request code 4000 identifies the returned result in
                    // that activity's onActivityResult.
                    final Activity activity = (MainActivity) listener;
                    final SpeedTestResult speedTestResult = model.result;
                    Intent intent = new Intent(activity, TestDetailsActivity.class);
                    intent.putExtra("SPEEDTEST_ID", speedTestResult.id);
                    final var analytics = Analytics.INSTANCE;
                    analytics.trackEvent("tap_history_speedtestdetails");
                    activity.startActivityForResult(intent, 4000);
                }
                return;
            }
        }
    }

    /**
     * Shortcut for action 2, so callers need not remember which slot holds the intent and which
     * holds the context.
     */
    public AgreeClickListener(Context context, Intent intent) {
        this.action = 2;
        this.extra = context;
        this.target = intent;
    }
}
