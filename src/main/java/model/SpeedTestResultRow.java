/*
 * Wraps a stored SpeedTestResult with what the history screens draw: a relative time label, an
 * overall rating, and a rating and colour for each measurement. All of these are worked out once
 * in the constructor from the current performance config. A live row also posts refresh on the
 * main looper every minute. Each run works the label out again, animates any change in the row
 * holding it, then posts itself again, so the cycle lasts until refreshRunnable is removed from
 * handler.
 */
package model;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.animation.AlphaAnimation;

import meteor.test.and.grade.internet.connection.speed.Application;

import app.ui.ThemeColors;
import performance.AppEntry;
import performance.Metric;
import performance.PerformanceConfig;
import performance.PerformanceRating;
import performance.PerformanceRequirements;

import ui.adapter.FadeInTextListener;
import ui.adapter.HeaderViewHolder;

/**
 * One test as the history list and the details screen show it: the stored result, its "time ago"
 * label and its overall rating. A live row keeps its label current: every minute it is worked
 * out again and, when a list row shows it, faded in there.
 */
public final class SpeedTestResultRow {
    /**
     * The ratings are not worked out again when this changes; only refresh reads it again, for the
     * label.
     */
    public SpeedTestResult result;
    /**
     * The list row currently showing this test; HistoryAdapter sets it on each bind.
     */
    public HeaderViewHolder holder;
    /**
     * The current relative-time text; refresh compares against it, so an unchanged label starts no
     * animation.
     */
    public String label;
    public PerformanceRating performance;
    /**
     * The thresholds the row was rated against; the share card scales its dials by them.
     */
    public PerformanceRequirements requirements;
    /**
     * Each measurement rated on its own, and the colour of that rating, for the gauges of the
     * details screen and the share card.
     */
    public PerformanceRating downloadPerformance;
    public PerformanceRating uploadPerformance;
    public PerformanceRating pingPerformance;
    public int downloadColor;
    public int uploadColor;
    public int pingColor;
    /**
     * Whether the details screen shows the name as an editable field.
     */
    public boolean editing;
    /**
     * Told of the row's changes; the history clears it when it pauses.
     */
    public Object callback;
    /**
     * Set for a live row; the history removes refreshRunnable from it before dropping the row.
     */
    public Handler handler;
    public Runnable refreshRunnable;

    public SpeedTestResultRow(SpeedTestResult result, boolean live) {
        this.result = result;
        this.label = timeAgo(result);
        // Rated as the map rates its markers: against the thresholds of the current config.
        PerformanceConfig config = Application.getPerformanceConfig();
        this.performance = AppEntry.getRating(config.requirements, result);
        this.requirements = config.requirements;
        // As the app performance screen rates its gauges: no measured latency rates the ping poor,
        // and a rocket result makes all three rocket.
        this.downloadPerformance = requirements.getRating(result.downloadSpeed, Metric.DOWNLOAD);
        this.uploadPerformance = requirements.getRating(result.uploadSpeed, Metric.UPLOAD);
        this.pingPerformance = result.latency > 0L
                ? requirements.getRating(result.latency, Metric.LATENCY) : PerformanceRating.POOR;
        if (AppEntry.isRocket(result)) {
            this.downloadPerformance = PerformanceRating.ROCKET;
            this.uploadPerformance = PerformanceRating.ROCKET;
            this.pingPerformance = PerformanceRating.ROCKET;
        }
        // The colours follow the final ratings, so after the rocket override all three take the
        // rocket colour.
        this.downloadColor = ThemeColors.INSTANCE.getColorForPerformance(downloadPerformance);
        this.uploadColor = ThemeColors.INSTANCE.getColorForPerformance(uploadPerformance);
        this.pingColor = ThemeColors.INSTANCE.getColorForPerformance(pingPerformance);
        if (live) {
            // Bound to the main looper so that refresh runs on the UI thread, where the holder's
            // views may be animated.
            this.handler = new Handler(Looper.getMainLooper());
            // Kept in a field because removing a posted callback needs the same instance that was
            // posted.
            this.refreshRunnable = this::refresh;
            // The first refresh comes a minute after construction, since the label was just worked
            // out.
            this.handler.postDelayed(this.refreshRunnable, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    /**
     * "5 minutes ago", "Yesterday" and so on, in the device's language.
     */
    public static String timeAgo(SpeedTestResult result) {
        // The times are shown no finer than minutes, which is why a refresh once a minute is
        // enough.
        return DateUtils.getRelativeTimeSpanString(result.time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Works the label out again; a changed label fades out of the row showing it and the new one
     * fades in (FadeInTextListener). Then the next refresh is due a minute later.
     */
    public void refresh() {
        String newLabel = timeAgo(this.result);
        if (!newLabel.equals(this.label)) {
            this.label = newLabel;
            // holder is null when no list row shows this test; the label is still updated for the
            // next bind.
            HeaderViewHolder shown = this.holder;
            if (shown != null) {
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                // A quarter-second fade of the time-ago view from opaque to clear; the listener is
                // handed newLabel for the fade-in.
                fadeOut.setDuration(250L);
                fadeOut.setAnimationListener(new FadeInTextListener(shown, newLabel));
                shown.timeAgoView.startAnimation(fadeOut);
            }
        }
        // Posting again on every run, whether or not the label changed, is what keeps the minute
        // cycle going.
        this.handler.postDelayed(this.refreshRunnable, DateUtils.MINUTE_IN_MILLIS);
    }
}
