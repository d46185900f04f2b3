package ui.adapter;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * A pager adapter for the main activity.
 */
public final class MainPagerAdapter extends androidx.viewpager2.adapter.f {
    public MainPagerAdapter(MainActivity mainActivity) {
        super(mainActivity);
    }

    @Override
    public final int getItemCount() {
        // Always exposes exactly four pages.
        return 4;
    }
}
