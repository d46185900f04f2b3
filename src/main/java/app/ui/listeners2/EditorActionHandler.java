/*
 * Handles the keyboard "done" action for two kinds of text field, chosen by the action code given
 * at construction. Code 0 sends feedback from a MessageMonsterActivity. Any other code ends name
 * editing on a TestDetailsActivity, redraws that result's map marker with its new label and
 * rating, and logs a rename event. Only the done action returns true, which tells the editor the
 * action was consumed.
 */
package app.ui.listeners2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import app.map2.MarkerUtils;
import app.ui.Analytics;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import performance.AppEntry;
import performance.PerformanceConfig;
import performance.PerformanceRating;
import model.SpeedTestResult;

/**
 * Editor action listener that sends a feedback message or saves a renamed speed test label.
 */
public final class EditorActionHandler implements TextView.OnEditorActionListener {
    /**
     * Selects the branch in onEditorAction: 0 means feedback, and every other value means the test
     * rename path.
     */
    public final int action;
    /**
     * Cast to the concrete activity that the chosen action needs, so a mismatched pair fails with
     * a ClassCastException when an editor action arrives.
     */
    public final BaseDrawerActivity target;

    public EditorActionHandler(BaseDrawerActivity target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (action) {
            case 0: {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    MessageMonsterActivity activity = (MessageMonsterActivity) target;
                    MessageMonsterActivity.sendFeedback(activity);
                    return true;
                }
                break;
            }

            default: {
                // The cast runs before the actionId check, so for any non-zero action the target
                // must be a TestDetailsActivity even when the key is not done.
                TestDetailsActivity activity = (TestDetailsActivity) target;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    activity.toggleNameEditing();

                    // refresh the map marker with the new label
                    MarkerUtils mapHelper = activity.mapHelper;
                    SpeedTestResult result = activity.speedTestResult;
                    if (result != null) {
                        String label = result.name;
                        // The rating is recomputed from freshly loaded performance requirements,
                        // so the new marker icon reflects the current config as well as the new
                        // label.
                        PerformanceConfig config = Application.getPerformanceConfig();
                        config.loadConfig();
                        PerformanceRating rating = AppEntry.getRating(config.requirements, result);
                        // Markers are keyed by the result id (MarkerUtils); a result without a drawn
                        // marker is skipped.
                        Marker marker = (Marker) mapHelper.markers.get(result.id);
                        if (marker != null) {
                            marker.setTag(result);
                            marker.setIcon(mapHelper.iconFactory.createIcon(label, rating));
                        }
                    }

                    Analytics.INSTANCE.trackEvent("test_details_activity", "rename_speedtest_label");

                    return true;
                }
            }
        }
        // Reached for every non-done action in either branch, which leaves the editor free to
        // apply its default handling.
        return false;
    }
}
