/*
 * Tracks which screen is shown for each activity and reports screen changes as "_vs" events.
 * updateCurrentScreen swaps the volatile current and previous screens and posts a ScreenChangeTask
 * to the front of the worker queue with the elapsed time at the moment of the call.
 * recordScreenChange runs on the worker: it builds the event bundle with the new screen's details,
 * the previous screen's details and the engagement time, ends the previous screen's session,
 * remembers the screen and notifies the AnalyticsHost. Per-activity screens are kept in
 * activityScreens, either restored from a saved bundle or created on first lookup with a fresh id.
 */
package app.measurement;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.SystemClock;

import app.engagement.SessionStats;
import com.google.android.gms.common.internal.Preconditions;
import app.worker2.TaskRunner;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects information about the screen that the user is interacting with.
 */
public final class ScreenTracker extends BaseSession {
    public Activity currentActivity;
    public final Object  lock = new Object();
    public boolean sessionStarted;
    /**
     * When non-null, getScreenForActivity returns this instead of the activity's own entry.
     */
    public volatile ActivityInfo pendingScreen;
    public volatile boolean screenReported;
    /**
     * Last screen handled by recordScreenChange, whether set manually or automatically;
     * lastNamedScreen keeps only manually set ones.
     */
    public ActivityInfo lastScreen;
    public ActivityInfo lastNamedScreen;
    /**
     * Keyed by Activity instance and filled by restoreSavedScreen and getScreenForActivity; a
     * concurrent map because neither of those methods checks the worker thread.
     */
    public final ConcurrentHashMap activityScreens;
    /**
     * Both are read and written by updateCurrentScreen, which does not assert the worker thread.
     */
    public volatile ActivityInfo currentScreen;
    public volatile ActivityInfo previousScreen;

    public ScreenTracker(AppComponents components) {
        super(components);

        activityScreens = new ConcurrentHashMap();
    }

    /** Returns the last screen, falling back to the last manually set one if requested. */
    public final ActivityInfo selectScreen(boolean fallBackToManual) {
        assertInitialized();
        checkWorkerThread();
        // Without the fallback, a null lastScreen is returned as null even when a manual screen
        // exists.
        if (!fallBackToManual) {
            return lastScreen;
        }
        ActivityInfo activityInfo = lastScreen;
        return activityInfo != null ? activityInfo : lastNamedScreen;
    }

    @Override
    public final boolean onInitialize() {
        return false;
    }

    /** Returns the simple class name, cut to the configured maximum length. */
    public final String getScreenClassName(Class cls) {
        String[] split;
        AppComponents components = ((AppComponents) a_3);
        // getCanonicalName is null for anonymous and local classes, which are reported as
        // "Activity".
        String canonicalName = cls.getCanonicalName();
        if (canonicalName == null) {
            return "Activity";
        }

        // Keeps the last dotted segment. Example: "com.example.MainActivity" gives "MainActivity",
        // and with a configured maximum of 5 the result is "MainA"; names at or under the limit
        // are returned whole.
        int length = (split = canonicalName.split("\\.")).length;
        if (length > 0) {
            canonicalName = split[length - 1];
        } else {
            canonicalName = "";
        }

        return canonicalName.length() > components.config.getMaxScreenClassLength(null, false) ? canonicalName.substring(0, components.config.getMaxScreenClassLength(null, false)) : canonicalName;
    }

    /** Restores the screen saved in the activity's bundle, if any. */
    public final void restoreSavedScreen(Activity activity, Bundle bundle) {
        // Only runs when the screen service is enabled and a bundle was given; a saved entry
        // replaces any existing entry for that activity.
        if (((AppComponents) a_3).config.isScreenServiceEnabled() && bundle != null) {
            BaseBundle bundle2 = bundle.getBundle("com.google.app_measurement.screen_service");
            if (bundle2 != null) {
                String string = bundle2.getString("name");
                String string2 = bundle2.getString("referrer_name");
                long id = bundle2.getLong("id");
                ActivityInfo activityInfo = new ActivityInfo(id, string, string2);
                activityScreens.put(activity, activityInfo);
            }
        }
    }

    public final void updateCurrentScreen(Activity activity, ActivityInfo activityInfo, boolean endPreviousScreen) {
        // The screen being left is the current one, or the previous one when no current screen is
        // set.
        ActivityInfo activityInfo2 = currentScreen == null ? previousScreen : currentScreen;
        // A missing screen class is filled in from the activity; with a null activity it stays
        // null. The rebuilt info keeps the original name, id, manual flag and timestamp.
        if (activityInfo.screenClass == null) {
            String screenClassName = activity != null ? getScreenClassName(activity.getClass()) : null;
            boolean manual = activityInfo.manual;
            long timestamp = activityInfo.timestamp;
            activityInfo = new ActivityInfo(activityInfo.screenName, screenClassName, activityInfo.screenId, manual, timestamp);
        }
        previousScreen = currentScreen;
        currentScreen = activityInfo;
        ((AppComponents) a_3).clock.getClass();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The elapsed time is captured before posting, so engagement is measured up to this call
        // rather than to when the worker runs the task.
        executor().postWorkerTaskFront(
                new ScreenChangeTask(this, activityInfo, activityInfo2, elapsedRealtime, endPreviousScreen));
    }

    public final void recordScreenChange(ActivityInfo attr, ActivityInfo attr2, long time, boolean endPreviousScreen, Bundle bundle) {
        boolean manual = attr.manual;
        AppComponents components = (AppComponents) a_3;
        checkWorkerThread();
        // The previous screen is only ended when the caller asks for it and a screen was already
        // recorded.
        boolean endPrevious = endPreviousScreen && lastScreen != null;
        // When the new screen has the same id, class and name as the old one, no "_vs" event is
        // logged, but lastScreen is still replaced and the host is still notified.
        boolean changed = attr2 == null || attr2.screenId != attr.screenId
                || !Objects.equals(attr2.screenClass, attr.screenClass)
                || !Objects.equals(attr2.screenName, attr.screenName);
        if (changed) {
            if (bundle != null) {
                // Copies the incoming bundle so the event parameters are added to the copy and the
                // caller's bundle is left unchanged.
                bundle = new Bundle(bundle);
            } else {
                bundle = new Bundle();
            }
            HashUtils.putScreenParams(attr, bundle, true);
            if (attr2 != null) {
                String value = attr2.screenName;
                if (value != null) {
                    bundle.putString("_pn", value);
                }
                if ((value = attr2.screenClass) != null) {
                    bundle.putString("_pc", value);
                }
                // The previous id is always written, even when that screen's name and class are
                // both null.
                bundle.putLong("_pi", attr2.screenId);
            }
            if (endPrevious) {
                SessionStats stats = sessionManager().sessionStats;
                // Example: with lastTimestamp 1000 and time 4000, 3000 is added as engagement
                // time. lastTimestamp moves to time even when the difference is zero or negative,
                // and in that case nothing is added.
                long elapsed = time - stats.lastTimestamp;
                stats.lastTimestamp = time;

                if (elapsed > 0L) {
                    hashUtils().putEngagementTime(bundle, elapsed);
                }
            }

            if (!components.config.isScreenServiceEnabled()) {
                bundle.putLong("_mst", 1L);
            }
            String str = "app";
            if (!manual) {
                str = "auto";
            }
            components.clock.getClass();
            long currentTimeMillis = System.currentTimeMillis();
            // A manual screen with a non-zero timestamp uses it as the event time; otherwise the
            // wall clock read above is used. Manual screens log with origin "app", automatic ones
            // with "auto".
            if (manual) {
                long time2 = attr.timestamp;
                if (time2 != 0L) {
                    currentTimeMillis = time2;
                }
            }
            eventLogger().logEvent(currentTimeMillis, bundle, str, "_vs");
        }
        if (endPrevious) {
            // Runs after the event is logged and uses the same time value, so the old screen's
            // session closes at the moment the new screen took over.
            endScreenSession(lastScreen, true, time);
        }
        lastScreen = attr;
        if (manual) {
            lastNamedScreen = attr;
        }
        AnalyticsHost host = components.getAnalyticsHost();
        host.checkWorkerThread();
        host.assertInitialized();
        // Runs for every call, changed or not, after lastScreen has been updated.
        host.postToService(new TaskRunner(17, host, attr, false));
    }

    public final void endScreenSession(ActivityInfo activityInfo, boolean screenEnded, long time) {

        boolean pendingEngagement;
        AppComponents components = (AppComponents) a_3;
        SessionTimer timer = components.getSessionTimer();

        components.clock.getClass();
        // The session timer is brought up to the current elapsed time before engagement is
        // recorded.
        timer.updateElapsed(SystemClock.elapsedRealtime());
        if (activityInfo != null && activityInfo.pendingEngagement) {
            pendingEngagement = true;
        } else {
            pendingEngagement = false;
        }
        // The pending flag is cleared only when recordEngagement returns true, so if it returns
        // false the screen still carries its pending engagement.
        if (sessionManager().sessionStats.recordEngagement(time, pendingEngagement, screenEnded)) {
            if (activityInfo != null) {
                activityInfo.pendingEngagement = false;
            }
        }
    }

    public final ActivityInfo getScreenForActivity(Activity activity) {
        Preconditions.checkNotNull(activity);
        ActivityInfo activityInfo = (ActivityInfo) activityScreens.get(activity);
        if (activityInfo == null) {
            String screenClassName = getScreenClassName(activity.getClass());
            long screenId = hashUtils().nextUniqueId();
            activityInfo = new ActivityInfo(screenId, null, screenClassName);
            activityScreens.put(activity, activityInfo);
        }

        // Even when pendingScreen is returned, a missing per-activity entry is still created and
        // stored with a new unique id.
        return pendingScreen != null ? pendingScreen : activityInfo;
    }
}
