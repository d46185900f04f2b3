/*
 * Supplies the four fragments of the main activity's pager, building a new fragment for each
 * requested position.
 */
package ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.map.MapFragment;
import app.speedtest2.HistoryFragment;
import app.speedtest2.SpeedTestFragment;
import coverage.CoverageMapFragment;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class MainPagerAdapter extends FragmentStateAdapter {
    public MainPagerAdapter(MainActivity mainActivity) {
        super(mainActivity);
    }

    /**
     * The pages follow the tab order that MainActivity fixes: 0 speed test, 1 map, 2 coverage,
     * 3 history.
     */
    @NonNull
    @Override
    public final Fragment createFragment(int position) {
        // Position 0, and any position outside 1 to 3, falls to the default speed test page.
        switch (position) {
            case 1:
                return new MapFragment();
            case 2:
                return new CoverageMapFragment();
            case 3:
                return new HistoryFragment();
            default:
                return new SpeedTestFragment();
        }
    }

    @Override
    public final int getItemCount() {
        // This count must match the pages handled in createFragment, so positions run from 0 to 3.
        return 4;
    }
}
