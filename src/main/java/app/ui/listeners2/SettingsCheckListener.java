/*
 * Reacts to checked-state changes on settings switches, chosen by mode. Modes 0 and 1 pass the new
 * state to SettingsActivity's monster visibility and holiday mode setters. Any other mode drives
 * data collection consent on a SettingsDataCollectionActivity, where the fromGdprAgreement flag
 * picks the path. When that flag is set, the choice is only written to the
 * "pref_has_user_agreed_to_collect_data" preference. Otherwise, checking opens an agreement bottom
 * sheet and unchecking disables collection through the SdkManager obtained from Koin.
 */
package app.ui.listeners2;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.koin.java.KoinJavaComponent;

import app.consent2.SdkManager;
import app.map2.MonsterPreferences;
import app.speedtest2.AgreeClickListener;
import app.speedtest2.PrivacyLinkListener;
import app.ui.Analytics;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

/**
 * Listener class for checkable items on the settings page.
 */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Cast per mode, so it must be a SettingsActivity for modes 0 and 1 and a
     * SettingsDataCollectionActivity for every other mode.
     */
    public final BaseDrawerActivity target;
    public final int mode;

    /**
     * Constructor.
     *
     * @param target  activity target
     * @param m       mode
     */
    public SettingsCheckListener(BaseDrawerActivity target, int m) {
        this.mode = m;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (mode) {
            case 0: {
                SettingsActivity.setMonsterVisibility((SettingsActivity) target, isChecked);
                break;
            }

            case 1: {
                SettingsActivity.setHolidayMode((SettingsActivity) target, isChecked);
                break;
            }

            default: {
                SettingsDataCollectionActivity activity = (SettingsDataCollectionActivity) target;
                if (isChecked) {
                    // Coming from the GDPR agreement, enabling only stores consent, with no dialog
                    // and no SdkManager call.
                    if (activity.fromGdprAgreement) {
                        MonsterPreferences.getPreferences().edit()
                                .putBoolean("pref_has_user_agreed_to_collect_data", true).apply();
                    } else {
                        // Inflated without a parent because the bottom sheet dialog supplies the
                        // container through setContentView.
                        View view = LayoutInflater.from(activity).inflate(R.layout.activity_agreement, null);
                        BottomSheetDialog bottomSheet = new BottomSheetDialog(activity);
                        bottomSheet.setContentView(view);
                        // With the dismiss button hidden, cancelling disabled and dragging turned
                        // off below, the sheet cannot be closed by that button, back press, an
                        // outside touch or a swipe.
                        view.findViewById(R.id.dismissButton).setVisibility(View.GONE);

                        TextView privacyPolicyText = view.findViewById(R.id.privacyPolicyText);
                        TextView descriptionText = view.findViewById(R.id.descriptionAgreement);
                        Linkify.addLinks(privacyPolicyText, Linkify.WEB_URLS);

                        String privacy = activity.getResources().getString(R.string.gdpr_privacy_policy_text);
                        privacyPolicyText.setText(Html.fromHtml(privacy, Html.FROM_HTML_MODE_LEGACY));
                        privacyPolicyText.setOnClickListener(new PrivacyLinkListener(9));

                        // Make links clickable within scrollable text view
                        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
                        String policyContent = activity.getString(R.string.gdpr_content);
                        // Anchor tags in the consent text are turned into spans, so its links
                        // render as plain text. For example, "<a href=...>policy</a>" becomes
                        // "<span href=...>policy</span>".
                        String descriptionTextContent = policyContent.replace("<a", "<span").replace("</a>", "</span>");
                        descriptionText.setText(Html.fromHtml(descriptionTextContent, Html.FROM_HTML_MODE_LEGACY));
                        descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

                        // the bottom sheet cannot be cancelled by back press or an outside touch
                        bottomSheet.setCancelable(false);
                        // The behavior is created lazily; getBehavior() initializes it before it
                        // is configured.
                        BottomSheetBehavior behavior = bottomSheet.getBehavior();

                        behavior.setDraggable(false);
                        // Forcing the expanded state shows the whole agreement at once, since the
                        // user cannot drag the sheet open.
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        view.findViewById(R.id.buttonAgree)
                                .setOnClickListener(new AgreeClickListener(3, activity, bottomSheet));

                        bottomSheet.show();
                    }
                } else {
                    // Unchecking never shows a dialog; outside the GDPR flow it switches
                    // collection off at once through the SDK manager.
                    if (activity.fromGdprAgreement) {
                        MonsterPreferences.getPreferences().edit()
                                .putBoolean("pref_has_user_agreed_to_collect_data", false).apply();
                    } else {
                        ((SdkManager) KoinJavaComponent.get(SdkManager.class)).disableDataCollection();
                    }
                }

                // The event is logged right after either branch, including when the sheet has only
                // been shown and the user has not yet agreed.
                String valueAction = isChecked ? "enable" : "disable";
                int valueNumber = isChecked ? 2 : 0;
                Analytics.INSTANCE.trackEvent("settings_data_collection_activity",
                        "data_Collection", valueAction, Integer.valueOf(valueNumber));
            }
        }
    }
}
