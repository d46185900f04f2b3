/*
 * Runs one request against the service's AppComponents and delivers the result through the
 * callback. A task type of 0 builds event parameters on the AnalyticsHost and posts a WorkerTask
 * carrying the callback; every other type reports whether the enabled flag is set.
 */
package app.measurement;

import app.worker.WorkerTask;
import com.google.android.gms.internal.measurement.t0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

/**
 * Task run for {@link AppMeasurementDynamiteService}; the task type selects which request is
 * answered through the callback.
 */
public final class ServiceTask2 implements Runnable {
    public final AppMeasurementDynamiteService service;
    public final int taskType;
    public final t0_2 callback;

    public ServiceTask2(AppMeasurementDynamiteService service, t0_2 callback, int taskType) {
        super();
        this.taskType = taskType;
        this.callback = callback;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (taskType) {
            // Any type other than 0 lands here. A null enabledFlag counts as false, so the
            // callback gets true only when the flag is set and true.
            default:
                AppMeasurementDynamiteService service = this.service;
                HashUtils hashUtils = service.c.hashUtils;
                AppComponents.checkNotNull(hashUtils);
                t0_2 callback = this.callback;
                AppComponents components = service.c;
                hashUtils.returnBooleanResult(callback, components.enabledFlag != null && components.enabledFlag);
                break;
            case 0:
                AnalyticsHost host = this.service.c.getAnalyticsHost();
                host.checkWorkerThread();
                host.assertInitialized();
                EventParams params = host.buildParams(false);
                // The callback is passed on to the WorkerTask along with the built parameters and
                // the constant 8; the posted task runs later, after run() has returned.
                host.postToService(new WorkerTask(host, params, this.callback, 8));
        }
    }
}
