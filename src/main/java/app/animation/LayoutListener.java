/*
 * Runs one-time setup after a view has been laid out, choosing the work by type. For type 1 it
 * measures the speed-test fragment's card, positions its intro views and schedules the first step.
 * For any other type it resumes an activity's enter transition. Each branch removes this listener
 * before doing anything else, so later layout passes never call it again.
 */
package app.animation;

import android.view.ViewTreeObserver;

import app.speedtest2.SpeedTestFragment;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import app.speedtest2.SpeedtestStepRunnable;

import app.map2.MonsterPreferences;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    // Selects which kind of owner this listener serves.
    public final int type;
    /**
     * Cast according to type inside onGlobalLayout; a type and target that don't match throw
     * ClassCastException.
     */
    public final Object target;

    @Override
    public final void onGlobalLayout() {
        // The other kinds wait in src/pending/java/app/animation/LayoutListener.java.
        switch (this.type) {
            case 1:
                SpeedTestFragment speedTestFragment = (SpeedTestFragment) this.target;
                // Removed first because global layout fires on every layout pass; without this the
                // views would be repositioned again after each relayout.
                speedTestFragment.cardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The card's width and height are only known after layout, which is why this work
                // waits for this callback.
                speedTestFragment.screenWidth = speedTestFragment.cardLayout.getWidth();
                speedTestFragment.screenHeight = speedTestFragment.cardLayout.getHeight();
                // Places the card's top at a y equal to its own height, and the header, app list
                // and divider at an x equal to the card's width.
                speedTestFragment.cardLayout.setY((float) speedTestFragment.screenHeight);
                speedTestFragment.headerLayout.setX((float) speedTestFragment.screenWidth);
                speedTestFragment.appList.setX((float) speedTestFragment.screenWidth);
                speedTestFragment.appsDivider.setX((float) speedTestFragment.screenWidth);
                // getClass() here only serves to throw NullPointerException if getInstance()
                // returned null.
                MonsterPreferences.getInstance().getClass();
                // An unset welcome flag adds 2000 ms, so step 1 runs after 2000 + 1700 = 3700 ms;
                // a set flag gives 1700 ms.
                int delay = !MonsterPreferences.getPreferenceFlag("pref_monster_dialog_welcome") ? 2000 : 0;
                // When the fragment is not visible to the user no step is scheduled, but the
                // circles are still reset below.
                if (speedTestFragment.getUserVisibleHint()) {
                    // Navigation stays disabled until the delayed step shows the start button and
                    // enables it again, as after closing the result card.
                    speedTestFragment.setNavigationEnabled(false);
                    speedTestFragment.mainHandler.postDelayed(new SpeedtestStepRunnable(speedTestFragment, 1), (long) (delay + 1700));
                }
                speedTestFragment.resetCirclesForIntro();
                return;

            // Every type other than 1, including 0, lands here.
            default:
                AppPerformanceActivity appPerformanceActivity = (AppPerformanceActivity) this.target;
                appPerformanceActivity.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Waiting until the root view is laid out lets the transition start with measured
                // views.
                appPerformanceActivity.startPostponedEnterTransition();
                return;
        }
    }

    public LayoutListener(Object obj, int type) {
        this.type = type;
        this.target = obj;
    }
}
