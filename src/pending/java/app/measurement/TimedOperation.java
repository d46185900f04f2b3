package app.measurement;

import android.os.SystemClock;

/**
 * Named operation stamped with its start time on the elapsed-realtime clock.
 */
public final class TimedOperation {
    public final String name;
    public final long startTime;

    public TimedOperation(AnalyticsGuard guard, String name) {
        super();
        this.name = name;
        guard.getClock().getClass();
        // Uses elapsed realtime, which keeps counting through wall-clock changes, so only
        // differences against the same clock are meaningful.
        startTime = SystemClock.elapsedRealtime();
    }
}
