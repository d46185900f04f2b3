/*
 * Builds each page's fragment on demand from the activity's items and lastResult.
 * FragmentStatePagerAdapter may destroy off-screen pages and call getItem again when they come
 * back.
 */
package screens;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.speedtest2.AppPerformanceFragment;
import choice.ChoiceState;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;

/**
 * The pages of the app performance screen: one card per app of the activity's items, rated
 * against the activity's last result.
 */
public final class AppPerformancePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getItem and getCount read the activity's items at call time, not a copy.
     */
    public final AppPerformanceActivity activity;

    public AppPerformancePagerAdapter(AppPerformanceActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    /**
     * The position goes into the card's transition names, so page n takes part in the Icon_n and
     * Name_n shared elements of the row that was tapped.
     */
    @Override
    public final Fragment getItem(int position) {
        AppPerformanceFragment fragment = new AppPerformanceFragment();
        // Each item must be a ChoiceState, or the cast throws; the position indexes items
        // directly.
        fragment.appPerformance = ((ChoiceState) activity.items.get(position)).app;
        // lastResult is read when the page is built, so pages built earlier keep the result they
        // were given.
        fragment.result = activity.lastResult;
        fragment.position = position;
        return fragment;
    }

    @Override
    public final int getCount() {
        // The pager asks for the count when the adapter is set, before the activity has loaded
        // its items; until then there are no pages.
        return activity.items == null ? 0 : activity.items.size();
    }
}
