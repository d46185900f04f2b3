/*
 * Reacts to page swipes on the app performance ViewPager. On each selected page it logs the app at
 * that position and asks the activity to refresh its performance display. The scroll and state
 * callbacks do nothing.
 */
package app.ui.listeners2;

import androidx.viewpager.widget.ViewPager;
import choice.ChoiceState;
import app.util.Logger2;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

public final class AppPerformanceScrollListener implements ViewPager.OnPageChangeListener {

    public final AppPerformanceActivity activity;

    public AppPerformanceScrollListener(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        AppPerformanceActivity activity = this.activity;
        try {
            // A null or empty list means nothing to show, so the page change is ignored.
            if (activity.items != null && !activity.items.isEmpty()) {
                String packageName = ((ChoiceState) activity.items.get(position)).app.iconPath;
                // The event carries the app's iconPath and the page index. For example, selecting
                // page 2 logs the iconPath of items[2] with position 2.
                app.ui.Analytics.INSTANCE.trackEvent("app_performance_activity", "scrolled_to_view_performance",
                        ((ChoiceState) activity.items.get(position)).app.iconPath, position);
                // The refresh runs only after a successful lookup. A bad index skips it.
                activity.updatePerformance(position);
            }
        } catch (IndexOutOfBoundsException e) {
            Logger2.logErrorWithTag(e, "AppPerformanceActivity");
        }
    }

    @Override
    public final void onPageScrolled(final int i, final float v, final int px) {
    }

    @Override
    public final void onPageScrollStateChanged(final int n) {
    }
}
