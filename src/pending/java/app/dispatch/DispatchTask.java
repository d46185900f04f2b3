/*
 * Runs one of four deferred actions picked by kind, using target and argument. Kind 0 hands the
 * argument to an ExposureRunnable. Kind 1 calls a SideSheetBehavior's y with its view, if that
 * view is still referenced. Kind 2 reports the argument as an audio focus change. Every other kind
 * checks that it runs on the counter's handler looper, then enqueues work on a TaskCounter and
 * updates it with the argument.
 */
package app.dispatch;

import android.os.Looper;
import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.network.monitor.SpringAnimator;
import audio.FocusListenerHolder;
import records.ConstraintTaskRecord;
import records.SyncTaskRecord;
import scheduler.TaskCounter;
import util.BatteryTaskRecord;
import util.LogTags;
import util.Preconditions;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int argument;

    /**
     * The constructor order (argument, kind, target) differs from the field order, so callers must
     * pass the argument first.
     */
    public DispatchTask(int argument, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int argument = this.argument;
        Object target = this.target;
        // Kind decides how target is cast, so a target of the wrong type for its kind throws
        // ClassCastException when run.
        switch (kind) {
            case 0:
                ((ExposureRunnable) target).handle(argument);
                return;
            case 1: {
                SideSheetBehavior behavior = (SideSheetBehavior) target;
                View view = (View) behavior.G.get();
                // G's get may return null, and then the action is dropped without a call to y.
                if (view != null) {
                    behavior.y(view, argument, false);
                }
                return;
            }
            case 2:
                ((FocusListenerHolder) target).listener.onAudioFocusChange(argument);
                return;
            default: {
                // The target's second field must hold the SyncTaskRecord whose owner supplies the
                // counter.
                SyncTaskRecord record = (SyncTaskRecord) ((SpringAnimator) target).second;
                String tag = LogTags.tag;
                TaskCounter counter = record.owner.counter;
                ConstraintTaskRecord constraint = new ConstraintTaskRecord(argument, 2);
                // getClass throws NullPointerException before any counter state changes if the
                // owner has no counter.
                counter.getClass();
                // must run on the looper of the counter's handler
                Preconditions.checkState(Looper.myLooper() == ((BatteryTaskRecord) counter.handlerRecord).handler.getLooper());
                // The pending count is raised before the task is enqueued, and that task receives
                // the counter and a ConstraintTaskRecord built from the argument with a fixed 2.
                counter.pendingCount++;
                counter.enqueue(new io.sentry.android.replay.util.d_2(11, counter, constraint));
                Integer value = (Integer) counter.currentValue;
                counter.update(argument);
                return;
            }
        }
    }
}
