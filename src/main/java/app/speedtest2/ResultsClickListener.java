/*
 * Dispatches clicks on the speed-test screen to the SpeedTestFragment it was built with, choosing
 * the behaviour by the int action. The branches start or restart a test, share the current result
 * as an image, open the app chooser, or close the result card and return the screen to its intro
 * state. They read and drive fragment state directly (testResult, mainHandler, the restart button,
 * animators), so branches that call getString or requireContext need the fragment to be attached.
 */
package app.speedtest2;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import speedtest.db.SpeedTestDao;
import location.LocationHelper;
import model.SpeedTestResult;
import model.SpeedTestResultRow;
import monster.MonsterBadge;
import app.map2.MonsterPreferences;
import share.ShareCard;
import tasks.ShareImageTask;
import app.ui.Analytics;
import app.ui.AppUtils;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONObject;

public final class ResultsClickListener implements View.OnClickListener {
    /**
     * 0 starts a test or asks for location permission, 1 tests again, 2 shares, 3 opens the app
     * chooser, 4 closes the card; any other value just starts the test animation.
     */
    public final int action;
    public final SpeedTestFragment fragment;

    @Override
    public final void onClick(View view) {
        Analytics analytics;
        switch (this.action) {
            case 0 -> {
                SpeedTestFragment thisSpeedTestFragment = this.fragment;
                boolean locationPermission = thisSpeedTestFragment.needsLocationPermission();
                // While location permission is still needed, the test is not started. Instead the
                // monster badge is shown with a permission request action, and only when AppUtils
                // reports the fragment active; otherwise the click does nothing.
                if (locationPermission) {
                    if (AppUtils.isFragmentActive(thisSpeedTestFragment)) {
                        final MonsterBadge monsterBadge = thisSpeedTestFragment.monsterBadge;
                        MonsterPreferences.getInstance().setMonsterEnabled(true);
                        monsterBadge.show();
                        thisSpeedTestFragment.monsterBadge.setAction(new LocationPermissionAction(thisSpeedTestFragment, true));
                    }
                } else
                    thisSpeedTestFragment.startTestAnimation();
            }
            case 1 -> {
                analytics = Analytics.INSTANCE;
                analytics.trackEvent("tap_home_testagain");
                var speedTestFragment = this.fragment;
                LocationHelper locationDefaults = speedTestFragment.locationHelper;
                boolean locationEnabled = locationDefaults.isActive();
                // With location active the test does not start here: navigation is disabled, and
                // the button shows progress and a saving toast. Without it, the test animation
                // starts at once.
                if (locationEnabled)
                    speedTestFragment.setNavigationEnabled(false);
                else {
                    speedTestFragment.startTestAnimation();
                    return;
                }
                speedTestFragment.loadingButtonProgress.setVisibility(View.VISIBLE);
                // The label is hidden while the progress indicator shows; the button stops taking
                // clicks.
                speedTestFragment.restartButton.setTextColor(Color.TRANSPARENT);
                speedTestFragment.restartButton.setClickable(false);
                Toast.makeText(speedTestFragment.getContext(), speedTestFragment.getString(R.string.saving_result), Toast.LENGTH_SHORT).show();
            }
            case 2 -> {
                final var analytics1 = Analytics.INSTANCE;
                analytics1.trackEvent("speedtest_fragment", "clicked_share_speedtest");
                final SpeedTestFragment speedTestFragment = this.fragment;
                final SpeedTestResult testResult = speedTestFragment.testResult;
                SpeedTestResultRow row = new SpeedTestResultRow(testResult, false);
                final String json = row.result.appPerformance;
                // Attach the apps JSON to the result before sharing if it was never stored
                if (json == null || json.isEmpty()) {
                    JSONObject appsJson = AppUtils.buildAppsJson(speedTestFragment.testResult);
                    long resultId = speedTestFragment.testResult.id;
                    if (appsJson != null && resultId != -1L) {
                        SpeedTestDao testDao = SpeedTestDatabase.getInstance(speedTestFragment.getContext()).speedTestDao();
                        String appsJsonString = appsJson.toString();
                        testDao.saveAppPerformance(appsJsonString, resultId);
                        SpeedTestResult updatedResult = speedTestFragment.testResult;
                        updatedResult.appPerformance = appsJsonString;
                        row.result = updatedResult;
                    }
                }
                String trackRating;
                // The rating picks the analytics event name; POOR and any unlisted rating both
                // send the poor event.
                switch (row.performance) {
                    case ROCKET:
                        trackRating = "share_generalresult_rocketspeed";
                        break;
                    case AWESOME:
                        trackRating = "share_generalresult_awesome";
                        break;
                    case VERY_GOOD:
                        trackRating = "share_generalresult_verygood";
                        break;
                    case OK:
                        trackRating = "share_generalresult_ok";
                        break;
                    default:
                        trackRating = "share_generalresult_poor";
                        break;
                }
                analytics1.trackEvent(trackRating);
                Activity activity = speedTestFragment.getActivity();
                if (activity != null) {
                    // The share card is built inside the placeholder found from the activity's
                    // root view. Posting the task to the share view runs it later on the view's
                    // message queue rather than inside this click.
                    ViewGroup placeholder = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)
                            .getRootView()).findViewById(R.id.shareLayoutContentPlaceholder);
                    Context context = speedTestFragment.requireContext();
                    final var shareCard = new ShareCard(context, placeholder, row);
                    ShareImageTask shareTask = new ShareImageTask(shareCard, 4);
                    shareCard.getShareView().post(shareTask);
                }
            }
            case 3 -> {
                analytics = Analytics.INSTANCE;
                analytics.trackEvent("speedtest_fragment", "clicked_add_more_text_button");
                Fragment hostFragment = this.fragment;
                var context = hostFragment.getContext();
                Intent chooserIntent = new Intent(context, AppChooserActivity.class);
                // Request code 0 sends the chooser's result back to this fragment's
                // onActivityResult.
                hostFragment.startActivityForResult(chooserIntent, 0, null);
            }
            case 4 -> {
                var f = this.fragment;
                var uploadMeteor = f.uploadMeteor;
                SpeedTestFragment.fadeOutView(uploadMeteor);
                f.testProgressBar.setAlpha(0.0f);
                Handler mainHandler = f.mainHandler;
                // The pending timeout is cancelled and a running animator is ended before resetUi,
                // so neither acts on the screen after it has been reset.
                mainHandler.removeCallbacks(f.timeoutRunnable);
                Animator runningAnimator = f.runningAnimator;
                if (runningAnimator != null) {
                    if (runningAnimator.isRunning()) {
                        f.runningAnimator.end();
                    }
                }
                f.resetUi();
                f.restartButton.setEnabled(true);
                f.restartButton.setClickable(true);
                var cardAnimator = f.cardLayout.animate();
                // Moves the card down by screenHeight over 400 ms.
                var translatedAnimator = cardAnimator.translationY(f.screenHeight);
                var timedAnimator = translatedAnimator.setDuration(400L);
                timedAnimator.start();
                f.resetCirclesForIntro();
                var stepRunnable = new SpeedtestStepRunnable(f, 1);
                // The next intro step is posted 1000 ms later, after the 400 ms card animation has
                // had time to finish.
                mainHandler.postDelayed(stepRunnable, 1000L);
                // The close button is hidden and disabled so the closed card cannot be closed
                // again, and the title goes back to the app name.
                f.closeCardButton.setAlpha(0.0f);
                f.closeCardButton.setEnabled(false);
                var appName = f.getString(R.string.app_name);
                f.setActionBarTitle(appName);
            }
            default -> this.fragment.startTestAnimation();
        }
    }

    public ResultsClickListener(SpeedTestFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }
}
