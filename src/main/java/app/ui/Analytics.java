/*
 * Singleton wrapper over FirebaseAnalytics for screen views and events. Nothing is sent until init
 * has stored an instance; before that, each report call silently does nothing. The shorter
 * trackEvent overloads all pass nulls into the four-argument form.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public enum Analytics {
    INSTANCE;

    private static final String ANALYTICS_PARAM_ACTION = "action";
    private static final String ANALYTICS_PARAM_LABEL = "label";
    private static final String TAG = "Analytics";
    /**
     * Stays null until init runs, and each method checks for that.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public void init(Context context) {
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void reportScreenView(Activity activity, String screenName) {
        FirebaseAnalytics firebaseAnalytics = this.mFirebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setCurrentScreen(activity, screenName, null);
        }
    }

    public void trackEvent(String category) {
        trackEvent(category, null, null, null);
    }

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, null);
    }

    /**
     * The third argument is passed through as the label.
     */
    public void trackEvent(String category, String action, String file) {
        trackEvent(category, action, file, null);
    }

    /**
     * The category is used both as the logged event name and as the item_category parameter.
     * Action and label are added only when they are non-empty.
     */
    public void trackEvent(String category, String action, String label, Integer value) {
        Bundle params = new Bundle();
        params.putString("item_category", category);
        if (!TextUtils.isEmpty(action)) {
            params.putString("action", action);
        }
        if (!TextUtils.isEmpty(label)) {
            params.putString("label", label);
        }
        if (value != null) {
            // The Integer is widened to a long for the bundle.
            params.putLong("value", value.intValue());
        }
        FirebaseAnalytics firebaseAnalytics = this.mFirebaseAnalytics;
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(category, params);
        }
    }
}
