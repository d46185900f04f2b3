/*
 * Measures how long ad units, and ads as a whole, stay exposed and logs them as "_xu" and "_xa"
 * events under origin "am". adUnitStartTimes maps each ad unit id to the start of its current
 * span, and lastExposureTime marks the start of the overall span. The begin methods only validate
 * the id and pass the work to the executor through ExposureRunnable. endAllExposures logs every
 * open span up to the given time and then restarts all spans at that time.
 */
package app.measurement;

import android.os.Bundle;

import androidx.collection.ArrayMap;

public final class AdExposureTracker extends AdBaseTracker {

    public final ArrayMap exposureStarts = new ArrayMap();
    public final ArrayMap adUnitStartTimes = new ArrayMap();

    public long lastExposureTime;

    public AdExposureTracker(AppComponents analyticsGuard) {
        super(analyticsGuard);
    }

    /**
     * Each unit's duration is now minus its stored start: a start of 10000 and a now of 12500 give
     * 2500 ms and an event. The overall "_xa" event is attempted only when at least one unit is
     * tracked.
     */
    public final void endAllExposures(long now) {
        ActivityInfo selectScreen = getScreenTracker().selectScreen(false);
        ArrayMap animatorCollection = this.adUnitStartTimes;
        for (String str : (Iterable<String>) animatorCollection.keySet()) {
            logAdUnitExposure(str, now - ((Long) animatorCollection.getOrDefault(str, null)), selectScreen);
        }
        if (!animatorCollection.isEmpty()) {
            logAdExposure(now - this.lastExposureTime, selectScreen);
        }
        // Spans restart at now whether or not they were logged, so a span under 1000 ms is dropped
        // and not added to the next one.
        setAllExposureStart(now);
    }

    public final void logAdExposure(long duration, ActivityInfo activityInfo) {
        // Both guards only write an info note; a duration of exactly 1000 ms passes and is logged.
        if (activityInfo == null) {
            getLogger().info.log("Not logging ad exposure. No active activity");
        } else if (duration < 1000) {
            getLogger().info.logWithValue(duration, "Not logging ad exposure. Less than 1000 ms. exposure");
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("_xt", duration);
            HashUtils.attachScreenParams(activityInfo, bundle, true);
            getEventLogger().logEvent("am", "_xa", bundle);
        }
    }

    public final void beginAdUnitExposure(String str, long time) {
        if (str == null || str.length() == 0) {
            getLogger().warn.log("Ad unit id must be a non-empty string");
        } else {
            // Null or empty ids stop before anything is queued. The final ExposureRunnable
            // argument, 0 here and 1 in beginAdUnitTracking, is the only difference between the
            // two requests.
            getExecutor().execute(new ExposureRunnable(this, str, time, 0));
        }
    }

    public final void logAdUnitExposure(String str, long duration, ActivityInfo activityInfo) {
        if (activityInfo == null) {
            getLogger().info.log("Not logging ad unit exposure. No active activity");
        } else if (duration < 1000) {
            getLogger().info.logWithValue(duration, "Not logging ad unit exposure. Less than 1000 ms. exposure");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("_ai", str);
            bundle.putLong("_xt", duration);
            HashUtils.attachScreenParams(activityInfo, bundle, true);
            getEventLogger().logEvent("am", "_xu", bundle);
        }
    }

    public final void setAllExposureStart(long time) {
        ArrayMap animatorCollection = this.adUnitStartTimes;
        for (String str : (Iterable<String>) animatorCollection.keySet()) {
            animatorCollection.put(str, Long.valueOf(time));
        }
        if (!animatorCollection.isEmpty()) {
            this.lastExposureTime = time;
        }
    }

    public final void beginAdUnitTracking(String str, long time) {
        if (str == null || str.length() == 0) {
            getLogger().warn.log("Ad unit id must be a non-empty string");
        } else {
            getExecutor().execute(new ExposureRunnable(this, str, time, 1));
        }
    }

}
