/*
 * Implements AppMeasurementProxy on top of an e1_2 instance. Setters and logging wrap their
 * arguments in a task object (k1_2, i1_2, g1_2 or m1_2) and hand it to e(). Getters that need a
 * reply create a q0_2 receiver and queue an l1_2 task holding it, each getter with its own integer
 * from 0 to 4. They then read the reply through receiver.c and convert it with q0_2.d. Event
 * counts and user or conditional properties are read by direct calls on e1_2 and use no task.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.i1_2;
import com.google.android.gms.internal.measurement.k1_2;
import com.google.android.gms.internal.measurement.l1_2;
import com.google.android.gms.internal.measurement.m1_2;
import com.google.android.gms.internal.measurement.q0_2;

import app.measurement.AppMeasurementProxy;

import java.util.List;
import java.util.Map;
import java.util.Random;

public final class AnalyticsProxy implements AppMeasurementProxy {
    public final e1_2 appMeasurement;

    public AnalyticsProxy(e1_2 appMeasurement) {
        this.appMeasurement = appMeasurement;
    }

    @Override
    public final long getSessionStartTime() {
        q0_2 receiver = new q0_2();
        this.appMeasurement.e(new l1_2(this.appMeasurement, receiver, 3));
        // A null here means q0_2.d produced no Long, which sends the method into the local
        // fallback.
        Long l = (Long) q0_2.d(receiver.c(500), Long.class);
        if (l == null) {
            // No value arrived in time: fall back to a locally generated one.
            long nanoTime = System.nanoTime();
            // getClass only makes a null b throw NullPointerException before the fallback
            // continues.
            this.appMeasurement.b.getClass();
            long seed = nanoTime ^ System.currentTimeMillis();
            // The seed XORs nanoTime with wall-clock millis. The shared counter f is
            // pre-incremented, so successive fallbacks add 1, 2, 3 and so on to the random value.
            return new Random(seed).nextLong() + ++this.appMeasurement.f;
        }
        return l;
    }

    @Override
    public final int getEventCount(String str) {
        return this.appMeasurement.a(str);
    }

    @Override
    public final void setUserId(String str) {
        this.appMeasurement.e(new k1_2(this.appMeasurement, str, 0));
    }

    @Override
    public final String getAppInstanceId() {
        q0_2 receiver = new q0_2();
        this.appMeasurement.e(new l1_2(this.appMeasurement, receiver, 2));
        return (String) q0_2.d(receiver.c(500), String.class);
    }

    @Override
    public final void logEvent(String str, String str2, Bundle bundle) {
        this.appMeasurement.e(new i1_2(this.appMeasurement, str, str2, bundle, 1));
    }

    @Override
    public final String getAppId() {
        q0_2 receiver = new q0_2();
        this.appMeasurement.e(new l1_2(this.appMeasurement, receiver, 0));
        // Unlike the other getters, this one passes 50 to c.
        return (String) q0_2.d(receiver.c(50), String.class);
    }

    @Override
    public final void setDefaultParams(Bundle bundle) {
        this.appMeasurement.e(new g1_2(this.appMeasurement, bundle, 0));
    }

    @Override
    public final void clearConditionalUserProperty(String str) {
        this.appMeasurement.e(new k1_2(this.appMeasurement, str, 1));
    }

    /**
     * Read synchronously on e1_2 without going through a task.
     */
    @Override
    public final Map getUserProperties(String str, String str2, boolean z) {
        return this.appMeasurement.d(str, str2, z);
    }

    @Override
    public final String getGmpAppId() {
        q0_2 receiver = new q0_2();
        this.appMeasurement.e(new l1_2(this.appMeasurement, receiver, 1));
        return (String) q0_2.d(receiver.c(500), String.class);
    }

    @Override
    public final void setConditionalUserProperty(String str, String str2, Bundle bundle) {
        this.appMeasurement.e(new m1_2(this.appMeasurement, str, str2, bundle, true));
    }

    @Override
    public final String getCurrentScreenName() {
        q0_2 receiver = new q0_2();
        this.appMeasurement.e(new l1_2(this.appMeasurement, receiver, 4));
        return (String) q0_2.d(receiver.c(500), String.class);
    }

    @Override
    public final List getConditionalUserProperties(String str, String str2) {
        return this.appMeasurement.c(str, str2);
    }
}
