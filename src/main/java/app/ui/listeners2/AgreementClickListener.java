/*
 * Handles clicks on the agreement screen, with the mode fixed at construction. Mode 0 records the
 * user's data-collection choice and saves it on a background thread. It then logs which analytics
 * path applied, and replaces the screen with MainActivity in a fresh task. Every other mode acts
 * like the system Back press. The listener only reads and writes state held by the activity's
 * presenter and by MonsterPreferences.
 */
package app.ui.listeners2;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;


import app.agreement.AgreementSaveTask;
import app.map2.MonsterPreferences;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import speedtest.db.FeatureInfo;

public final class AgreementClickListener implements View.OnClickListener {
    public final int mode;
    public final AgreementActivity activity;

    public AgreementClickListener(final AgreementActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        int mode = this.mode;
        final AgreementActivity activity = this.activity;
        // Only mode 0 is an agreement. Every other mode falls into the default branch and behaves
        // like Back.
        switch (mode) {
            default:
                // Read only for its class-initialization side effect.
                int initMarker = AgreementActivity.initMarker;
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 0:
                // Tracked before any preference is read or written, so it is logged on every tap
                // in mode 0.
                activity.presenter.trackEvent("agreed");
                FeatureInfo featureInfo = (FeatureInfo)activity.presenter.interactor;
                MonsterPreferences monsterPreferences = (MonsterPreferences)featureInfo.preferences;
                monsterPreferences.getClass();
                boolean hasAgreed;
                // When the agreement key has never been written, consent defaults to true. The
                // stored value is used only once the key exists.
                if (MonsterPreferences.getPreferences().contains("pref_has_user_agreed_to_collect_data")) {
                    monsterPreferences.getClass();
                    hasAgreed = MonsterPreferences.hasUserAgreedToCollectData();
                } else {
                    hasAgreed = true;
                }
                final AgreementActivity agreementActivity = (AgreementActivity)activity.presenter.view;
                // Removing the listener and hiding the button keeps a second tap from queuing
                // another save while the screen is closing.
                agreementActivity.agreeButton.setOnClickListener(null);
                agreementActivity.agreeButton.setVisibility(View.GONE);
                agreementActivity.progressView.setVisibility(View.VISIBLE);
                monsterPreferences.getClass();
                // Marks the agreement screen as seen, whatever the choice was.
                MonsterPreferences.getPreferences().edit().putBoolean("pref_has_user_seen_agreement_activity", true).apply();
                // The save runs on AsyncTask's shared thread pool, off the UI thread. The UI does
                // not wait for it, and neither does the activity switch below.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new AgreementSaveTask(featureInfo, hasAgreed, 0));
                // On first run, the enabled event is always logged. From settings there are three
                // cases: key present and false logs disabled, key present and true logs nothing,
                // and key absent logs kept-enabled.
                if (!activity.presenter.fromSettings) {
                    activity.presenter.trackEvent("data_collection_enabled_with_agreement");
                } else {
                    monsterPreferences.getClass();
                    if (MonsterPreferences.getPreferences().contains("pref_has_user_agreed_to_collect_data")) {
                        if (!MonsterPreferences.hasUserAgreedToCollectData()) {
                            activity.presenter.trackEvent("data_collection_disabled_from_settings");
                        }
                    } else {
                        activity.presenter.trackEvent("data_collection_kept_enabled_from_settings");
                    }
                }
                final boolean autoStartTest = MainActivity.autoStartTest;
                final Intent intent = new Intent(agreementActivity, MainActivity.class);
                // MainActivity starts as a fresh task root and the agreement screen cannot be
                // reached with Back.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The custom slide animation is passed as the launch options bundle.
                agreementActivity.startActivity(intent, ActivityOptions.makeCustomAnimation(agreementActivity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
                // Finishing here removes the agreement activity, even though the clear-task flags
                // already drop the old task.
                agreementActivity.finish();
                break;
        }
    }
}
