package app.ui.listeners2;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import com.google.android.material.snackbar.Snackbar;

import app.speedtest2.MonsterDialogHelper;
import app.speedtest2.SpeedTestFragment;
import app.ui.Analytics;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import performance.AppEntry;
import model.SpeedTestResult;
import ui.adapter.AppViewHolder;
import ui.adapter.AppsAdapter;

/**
 * A click listener that either reveals hidden views after repeated clicks or opens the
 * app performance screen for a clicked app result.
 */
public final class ResultClickListener implements View.OnClickListener {
    /**
     * Mode 0 holds two TextViews; mode 1 holds the view holder in o1 and the adapter in o2.
     */
    public final Object o1;
    public final Object o2;

    /**
     * In mode 0 this is a click counter rather than a list position.
     */
    public int position;
    public final int mode;

    /**
     * Special constructor to handle button easter eggs hidden thorough the UI.
     *
     * @param button      button ref.
     * @param rateButton  text view.
     */
    public ResultClickListener(TextView button, TextView rateButton) {
        this.mode = 0;
        o1 = button;
        o2 = rateButton;
        this.position = 0;
    }

    /**
     * The click listener constructor for an app result item.
     *
     * @param adapter        {@link AppsAdapter} reference.
     * @param holder         {@link AppViewHolder} reference.
     * @param position       position of the item in the list.
     */
    public ResultClickListener(AppsAdapter adapter, AppViewHolder holder, int position) {
        this.mode = 1;
        o2 = adapter;
        o1 = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                // Post-increment compares the old value, so the views appear on the twelfth click;
                // later clicks keep counting and never match again.
                if (position++ == 11) {
                    TextView button = (TextView) o1;
                    TextView testButton = (TextView) o2;

                    button.setVisibility(View.VISIBLE);
                    testButton.setVisibility(View.VISIBLE);
                }
                break;
            }

            default: {
                AppsAdapter adapter = (AppsAdapter) o2;

                // Clicks are ignored until the adapter has an add handler set.
                if (adapter.addHandler != null) {
                    MonsterDialogHelper clickHandler = adapter.clickHandler;

                    AppViewHolder holder = (AppViewHolder) o1;

                    View logoView = holder.logoView;
                    View textView = holder.nameView;

                    int logoRequestCode = this.position;

                    SpeedTestFragment fragment = clickHandler.owner;
                    List<?> items = fragment.appAdapter.items;
                    Context context = fragment.getContext();

                    SpeedTestResult latest = SpeedTestDatabase.getInstance(context).speedTestDao().getLatest();
                    // If a newer test exists than the one this fragment shows, a notice is shown
                    // instead of opening details for outdated results.
                    if (latest != null && fragment.resultTimestamp != latest.time) {
                        View appList = fragment.appList;
                        Snackbar.make(appList, appList.getResources().getText(R.string.no_speed_test_results_in_history), 0)
                                .show();
                    } else {
                        Intent showPerformanceIntent = new Intent(fragment.getContext(), AppPerformanceActivity.class);
                        showPerformanceIntent.putExtra("extra_item_nr", logoRequestCode);

                        // Index 0 is excluded, so the first item is never tracked; out-of-range
                        // positions skip analytics but still open the screen.
                        if (logoRequestCode > 0 && logoRequestCode < items.size()) {
                            Object item = items.get(logoRequestCode);
                            if (item instanceof AppEntry) {
                                Analytics.INSTANCE.trackEvent("speedtest_fragment",
                                        "clicked_to_view_performance", ((AppEntry) item).name, Integer.valueOf(logoRequestCode));
                            }
                        }

                        // Transition names carry the position so each row gets unique
                        // shared-element names, for example Icon_3 and Name_3.
                        logoView.setTransitionName("Icon_" + logoRequestCode);
                        textView.setTransitionName("Name_" + logoRequestCode);

                        androidx.core.util.Pair[] transitionPairs = new androidx.core.util.Pair[]{
                                new androidx.core.util.Pair<>(logoView, logoView.getTransitionName()),
                                new androidx.core.util.Pair<>(textView, textView.getTransitionName()),
                        };

                        Pair[] pairs = new Pair[]{
                                Pair.create((View) transitionPairs[0].first, (String) transitionPairs[0].second),
                                Pair.create((View) transitionPairs[1].first, (String) transitionPairs[1].second),
                        };
                        fragment.startActivity(showPerformanceIntent,
                                ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity(), pairs).toBundle());
                    }
                }
            }
        }
    }
}
