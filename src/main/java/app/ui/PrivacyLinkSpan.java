/*
 * A clickable text span that sends link taps to the agreement screen. Links starting with
 * "internal:" open the data-collection settings screen for a result. Every other link is logged to
 * Analytics and opened with an ACTION_VIEW intent.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

import app.links.LinkClickListener;
import app.map2.MonsterPreferences;
import app.presenter.AgreementPresenter;


public final class PrivacyLinkSpan extends ClickableSpan {
    public LinkClickListener listener;
    public String url;

    @Override
    public final void onClick(View view) {
        // With no listener the tap does nothing.
        LinkClickListener listener = this.listener;
        if (listener != null) {
            String url = this.url;
            // The listener's host is cast to AgreementActivity, so any other host type throws
            // here.
            AgreementActivity agreementActivity = (AgreementActivity) listener.host;
            // Only the "internal:" prefix is checked; the rest of the URL is ignored on this path.
            if (url.startsWith("internal:")) {
                AgreementPresenter presenter = agreementActivity.presenter;
                presenter.trackEvent("go_to_settings");
                // Records that settings were requested before the screen is launched.
                presenter.settingsRequested = true;
                MonsterPreferences monsterPreferences = presenter.interactor.preferences;
                monsterPreferences.getClass();
                // Treated as agreed when the preference has never been stored; otherwise the
                // stored answer is used.
                boolean agreed = true;
                if (MonsterPreferences.getPreferences().contains("pref_has_user_agreed_to_collect_data")) {
                    monsterPreferences.getClass();
                    agreed = MonsterPreferences.hasUserAgreedToCollectData();
                }
                Activity activity = presenter.view;
                int i = SettingsDataCollectionActivity.DEFAULT_VALUE;
                Intent intent = new Intent(activity, (Class<?>) SettingsDataCollectionActivity.class);
                intent.putExtra("EXTRAS_FROM_GDPR_AGREEMENT", true);
                intent.putExtra("EXTRAS_GDPR_STATE", agreed);
                // Passes the current agreement state and a flag marking the launch as coming from
                // the agreement screen. It uses request code 123 with a slide-in animation.
                activity.startActivityForResult(intent, 123, ActivityOptions.makeCustomAnimation(activity, R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
            } else {
                Analytics.INSTANCE.trackEvent("privacy_policy_visit_link_welcome");
                // The raw URL is parsed and handed to whatever activity handles ACTION_VIEW.
                agreementActivity.presenter.view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        }
    }
}
