package app.ui.listeners2;

import app.choice.ChoiceState;
import app.util.Logger2;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

/**
 * Page-change callback for the performance pager; only c reacts, the other two callbacks ignore
 * events.
 */
public final class AppPerformanceScrollListener implements p4.e_2 {

    public final AppPerformanceActivity activity;

    public AppPerformanceScrollListener(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c(int position) {
        AppPerformanceActivity activity = this.activity;
        try {
            // An empty or null list is ignored, and a position past the end is logged instead of
            // crashing the pager.
            if (activity.apps != null && !activity.apps.isEmpty()) {
                String packageName = ((ChoiceState) activity.apps.get(position)).appInfo.packageName;
                app.ui.Analytics.INSTANCE.trackEvent("app_performance_activity", "scrolled_to_view_performance",
                        ((ChoiceState) activity.apps.get(position)).appInfo.packageName, position);
                // Runs after tracking, so the event is logged even if selecting the page fails.
                activity.selectPage(position);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger2.logErrorWithTag(e, "AppPerformanceActivity");
        }
    }

    @Override
    public final void a(final float v, final int i) {
    }

    @Override
    public final void b(final int n) {
    }
}
