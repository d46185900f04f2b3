/*
 * Cancels scheduled measurement uploads through three mechanisms: an AlarmManager broadcast to the
 * measurement receiver, a JobScheduler job keyed by a package-derived id, and an in-process timer
 * task. Initialization cancels the alarm and the job but not the timer, while unscheduleUpload
 * cancels all three. The job id and the timer task are created lazily and cached.
 */
package app.measurement;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import com.google.android.gms.internal.measurement.n0_2;

public final class UploadScheduler extends LifecycleComponent {
    public Integer jobId;

    /**
     * Field initializers run after the superclass constructor, so a_3 is read once that
     * constructor has finished. getSystemService can return null, which both cancel paths check.
     */
    public final AlarmManager alarmManager = (AlarmManager) ((AppComponents) a_3).context.getSystemService("alarm");
    public TimerRunnable uploadTask;

    public UploadScheduler(AnalyticsGuard analyticsGuard) {
        super(analyticsGuard);
    }


    @Override
    public final boolean onInitialize() {
        AppComponents analyticsGuard = (AppComponents) this.a_3;
        AlarmManager alarmManager = this.alarmManager;
        if (alarmManager != null) {
            Context context = analyticsGuard.context;
            // AlarmManager.cancel matches an equal PendingIntent, so the component name, action
            // and request code 0 must be the ones used when the alarm was set.
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent().setClassName(context, "com.google.android.gms.measurement.AppMeasurementReceiver").setAction("com.google.android.gms.measurement.UPLOAD"), n0_2.a));
        }
        JobScheduler jobScheduler = (JobScheduler) analyticsGuard.context.getSystemService("jobscheduler");
        if (jobScheduler != null) {
            jobScheduler.cancel(getJobId());
        }
        return false;
    }


    public final void unscheduleUpload() {
        AppComponents analyticsGuard = (AppComponents) this.a_3;
        checkInitialized();
        getLogger().info.log("Unscheduling upload");
        AlarmManager alarmManager = this.alarmManager;
        if (alarmManager != null) {
            Context context = analyticsGuard.context;
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent().setClassName(context, "com.google.android.gms.measurement.AppMeasurementReceiver").setAction("com.google.android.gms.measurement.UPLOAD"), n0_2.a));
        }
        getUploadTask().cancel();
        JobScheduler jobScheduler = (JobScheduler) analyticsGuard.context.getSystemService("jobscheduler");
        if (jobScheduler != null) {
            jobScheduler.cancel(getJobId());
        }
    }


    public final int getJobId() {
        if (this.jobId == null) {
            // The id is the String hash of "measurement" plus the package name. It is therefore
            // the same across runs for one package, and it can be negative.
            this.jobId = Integer.valueOf(("measurement" + ((AppComponents) this.a_3).context.getPackageName()).hashCode());
        }
        return this.jobId.intValue();
    }

    public final Task getUploadTask() {
        if (this.uploadTask == null) {
            // The task is built once, with the hub looper and 1, and every later call reuses it.
            this.uploadTask = new TimerRunnable(this, hub.looper, 1);
        }
        return this.uploadTask;
    }

}
