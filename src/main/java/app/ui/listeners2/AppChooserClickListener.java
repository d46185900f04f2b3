/*
 * Routes clicks on the app chooser screen by a mode fixed at construction. Mode 0 logs an
 * analytics event and opens MessageMonsterActivity to request more apps. Any other mode logs a
 * different event and asks the activity to open app performance.
 */
package app.ui.listeners2;

import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

public final class AppChooserClickListener implements View.OnClickListener {

    public final int mode;
    public final AppChooserActivity activity;

    public AppChooserClickListener(AppChooserActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AppChooserActivity activity = this.activity;
        // Only mode 0 opens the request screen. Every other value takes the default branch.
        switch (mode) {
            case 0:
                app.ui.Analytics.INSTANCE.trackEvent("app_chooser_activity", "request_more_apps");
                Intent intent = new Intent(activity, MessageMonsterActivity.class);
                // The extra uses the same string as both key and value. The receiving activity can
                // therefore just check that the key is present.
                intent.putExtra("INTENT_ACTION_REQUEST_MORE_APPS", "INTENT_ACTION_REQUEST_MORE_APPS");
                activity.startActivity(intent);
                break;
            default:
                app.ui.Analytics.INSTANCE.trackEvent("app_chooser_activity", "test_app_performance");
                // Read only for its class-initialization side effect.
                int initMarker = AppChooserActivity.initMarker;
                // The true argument is passed to openAppPerformance unchanged.
                activity.openAppPerformance(true);
                break;
        }
    }
}
