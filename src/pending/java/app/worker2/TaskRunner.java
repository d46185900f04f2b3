/*
 * Runnable whose job is chosen by the kind fixed at construction; owner and payload hold the
 * objects that job needs, and each case casts them to its own types. run dispatches on kind. Short
 * jobs run inline, while measurement startup, sending the current screen, completing task results
 * and running continuations have their own methods. Kind 6 is the worker of a sequential executor:
 * it drains the queue until empty, and toString reports its state. Kind 5 runs one latency-test
 * thread that pings a server repeatedly and records every attempt. Kinds with no case go to
 * WorkProcessor.process.
 */
package app.worker2;

// The remainder of TaskRunner: kinds 4 and 28 (the history's delete and load) and kind 26 (Play services
// Tasks.call's runnable) are built in src/main/java/app/worker2/TaskRunner.java.

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.activity.j_2;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import b0.h_2;

import b4.i1_2;
import b4.t_2;
import b4.x_2;

import c0.d_2;
import c0.e_2;

import c4.u_2;

import com.google.android.gms.internal.measurement.j0;
import com.google.android.gms.internal.measurement.ka_2;
import com.google.android.gms.internal.measurement.l0_2;
import com.google.android.gms.internal.measurement.m9_2;
import com.google.android.gms.internal.measurement.n4_2;
import com.google.android.gms.internal.measurement.t0_2;
import com.google.android.gms.internal.measurement.t9_2;
import com.google.android.gms.internal.measurement.x7_2;
import com.google.android.gms.internal.measurement.z0;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import app.measurement.a1_2;
import app.measurement.a2_2;
import app.measurement.b1_2;
import app.measurement.b4_2;
import app.measurement.c2_2;
import app.measurement.c4_2;
import app.measurement.d0_2;
import app.measurement.e2_2;
import app.measurement.e3_2;
import app.measurement.g_2;
import app.measurement.h0_2;
import app.measurement.h1_2;
import app.measurement.i0_2;
import app.measurement.j2_2;
import app.measurement.k0_2;
import app.measurement.k2_2;
import app.measurement.m0_2;
import app.measurement.m1_2;
import app.measurement.m2_2;
import app.measurement.m3_2;
import app.measurement.n1_2;
import app.measurement.o0_2;
import app.measurement.o1_2;
import app.measurement.p_2;
import app.measurement.q3_2;
import app.measurement.r_2;
import app.measurement.w0_2;
import app.measurement.w1_2;
import app.measurement.w2_2;
import app.measurement.w3_2;
import app.measurement.y0_2;
import app.measurement.y1_2;
import app.measurement.y_2;
import app.measurement.z1_2;
import app.measurement.z2_2;

import h6.f;
import h6.i_2;
import h6.l_2;
import h6.m_2;
import h6.o_2;

import ha.VideoInfoUtils;

import app.speedtest2.HistoryFragment;

import model.SpeedTestResult;
import model.SpeedTestResultRow;

import io.sentry.android.core.b0_2;
import io.sentry.f1_2;
import io.sentry.i6_2;
import io.sentry.z3_2;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import k8.j1_2;

import kd.f0_2;

import app.network.a0_2;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import ui.adapter.HistoryAdapter;

import ui.swipe.SwipeDeleteCallback;

// Runnable whose work is chosen by kind; owner and payload hold the objects it works on.
public final class TaskRunner implements Runnable {

    /**
     * Fixed at construction. run and toString both switch on it, and a kind without a case reaches
     * their default branches.
     */
    public final int kind;
    /**
     * The object the job acts on or reports to. Its type depends on kind and it is cast at each
     * use, so a wrong type fails with ClassCastException only when the job runs.
     */
    public Object owner;
    /**
     * The job's input. Kind 6 uses it instead for the runnable it is executing, and sets it back
     * to null after each one.
     */
    public Object payload;

    /**
     * Leaves owner and payload null; callers set the public fields before run for any kind that
     * reads them.
     */
    public TaskRunner(final int kind) {
        this.kind = kind;
    }

    /**
     * One-time startup of the measurement components, in order: worker check, locale and session
     * state, data store, host, random id, prefs, app identity, logging, consent, app id change
     * handling and trigger registration. Each component throws "Can't initialize twice" if run
     * again, so this must run exactly once per instance.
     */
    private void initialize() {
        // owner is the measurement instance whose components are built here. payload carries the
        // init parameters that supply configVersion and the init-param consent bundle.
        n1_2 appMeasurementImpl = (n1_2) this.owner;
        w0_2 prefs = appMeasurementImpl.h;
        c2_2 initParams = (c2_2) this.payload;
        h1_2 worker = appMeasurementImpl.j;
        // The same counter G that every component increments as it finishes; it is read near the
        // end and compared with E.
        AtomicInteger atomicInteger = appMeasurementImpl.G;
        m0_2 appLogger = appMeasurementImpl.i;
        // The checks and worker.I() come first; components built below must be set up on that
        // worker.
        n1_2.f(worker);
        worker.I();
        r_2 localeInfo = new r_2(appMeasurementImpl);
        localeInfo.K();
        // Each component is stored on the instance only after its own setup call returns. The
        // later steps that read v, w, t and u therefore find them already set up.
        appMeasurementImpl.v = localeInfo;
        long configVersion = initParams.f;
        i0_2 sessionState = new i0_2(appMeasurementImpl);
        // Fields are reset before N() so N() sees the initial state; configVersion comes from the
        // init parameters.
        sessionState.o = 0L;
        sessionState.p = null;
        sessionState.h = configVersion;
        sessionState.N();
        appMeasurementImpl.w = sessionState;
        k0_2 dataStore = new k0_2(appMeasurementImpl);
        dataStore.N();
        appMeasurementImpl.t = dataStore;
        z2_2 analyticsHost = new z2_2(appMeasurementImpl);
        analyticsHost.N();
        appMeasurementImpl.u = analyticsHost;
        b4_2 eventProcessor = appMeasurementImpl.l;
        // The flag read here is the one set true after the processor's setup below, so a second
        // pass throws before a new id is drawn.
        boolean processorInitialized = eventProcessor.b;
        n1_2 appMeasurementImpl2 = (n1_2) eventProcessor.a_3;
        if (processorInitialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        eventProcessor.I();
        // A zero id is retried once; if the second draw is also zero it is stored anyway and only
        // a warning is logged.
        Random random = new SecureRandom();
        // nextLong may be any long, negative values included; only exactly 0 is drawn again.
        long nextLong = random.nextLong();
        if (nextLong == 0L) {
            nextLong = random.nextLong();
            if (nextLong == 0L) {
                eventProcessor.zzj().i.d("Utils falling back to Random for random id");
            }
        }
        // The initialized flag is set only after the id is stored, so a throw above leaves the
        // processor uninitialized and it can be retried.
        eventProcessor.d.set(nextLong);
        // Each component bumps the shared counter G; the count is compared with E further down to
        // report components that never initialized.
        appMeasurementImpl2.G.incrementAndGet();
        eventProcessor.b = true;
        if (prefs.b) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // has_been_opened is read before it is written, so s is false only on the first launch
        // after install or data clear.
        prefs.s = (prefs.c = ((n1_2) prefs.a_3).a.getSharedPreferences("com.google.android.gms.measurement.prefs", 0)).getBoolean("has_been_opened", false);
        if (!prefs.s) {
            // apply writes in the background, but s already holds the value read before this
            // write, so this launch still sees false.
            SharedPreferences.Editor edit = prefs.c.edit();
            edit.putBoolean("has_been_opened", true);
            edit.apply();
        }
        // Negative configured values are clamped to 0 before the y0_2 helper is built.
        long max = Math.max(0L, ((Long) y_2.d.a(null)).longValue());
        // For example, a configured value of -5 gives max 0, while 3600 stays 3600.
        prefs.f = new y0_2(prefs, max);
        ((n1_2) prefs.a_3).G.incrementAndGet();
        prefs.b = true;
        // The identity fields below are filled on the session state created earlier, reached again
        // through w.
        i0_2 sessionState2 = appMeasurementImpl.w;
        boolean identityInitialized = sessionState2.b;
        n1_2 appMeasurementImpl3 = (n1_2) sessionState2.a_3;
        if (identityInitialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        Context context = appMeasurementImpl3.a;
        String resourcePackage = appMeasurementImpl3.s;
        String configuredAppId = appMeasurementImpl3.b;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        // Defaults kept when lookups fail: the installer stays unknown and the version name stays
        // Unknown.
        String installerPackage = "unknown";
        String versionName = "Unknown";
        // MIN_VALUE marks "unknown"; it stays there when PackageManager is null or the package
        // lookup fails.
        int versionCode = Integer.MIN_VALUE;
        if (packageManager == null) {
            // Without a PackageManager the installer, name and version defaults stay, and the
            // identity fields are still written below with them.
            sessionState2.zzj().f.c(m0_2.M(packageName), "PackageManager is null, app identity information might be inaccurate. appId");
        } else {
            // A null installer becomes "manual_install" and the Play Store package becomes an
            // empty string, so an empty installer here means a store install, not a missing value.
            try {
                installerPackage = packageManager.getInstallerPackageName(packageName);
            } catch (IllegalArgumentException ex) {
                // The installer then stays unknown, which is neither null nor the store package,
                // so it is stored unchanged.
                sessionState2.zzj().f.c(m0_2.M(packageName), "Error retrieving app installer package name. appId");
            }
            if (installerPackage == null) {
                installerPackage = "manual_install";
            } else if ("com.android.vending".equals(installerPackage)) {
                installerPackage = "";
            }
            String appName = "Unknown";
            try {
                // Flags of 0 ask for the basic package info only.
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                    // A null or empty label falls back to Unknown.
                    appName = !TextUtils.isEmpty(applicationLabel) ? applicationLabel.toString() : "Unknown";
                    versionName = packageInfo.versionName;
                    versionCode = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException ex) {
                // appName is still Unknown at this point, so the log shows that default next to
                // the package.
                sessionState2.zzj().f.b(m0_2.M(packageName), appName, "Error retrieving package info. appId, appName");
            }
        }
        sessionState2.c = packageName;
        sessionState2.f = installerPackage;
        sessionState2.d = versionName;
        sessionState2.e = versionCode;
        sessionState2.g = 0L;
        // The configured app id is only used when the origin string c equals "am"; any other
        // origin falls back to the resource ids below.
        boolean useConfiguredAppId = !TextUtils.isEmpty(configuredAppId) && "am".equals(appMeasurementImpl3.c);
        int scionState = appMeasurementImpl3.j();
        // The message only reports why collection is off; only state 0 counts as enabled below.
        // Any value outside 0..8 is logged as an invalid state.
        switch (scionState) {
            case 0:
                sessionState2.zzj().n.d("App measurement collection enabled");
                break;
            case 1:
                sessionState2.zzj().l.d("App measurement deactivated via the manifest");
                break;
            case 2:
                sessionState2.zzj().n.d("App measurement deactivated via the init parameters");
                break;
            case 3:
                sessionState2.zzj().l.d("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                break;
            case 4:
                sessionState2.zzj().l.d("App measurement disabled via the manifest");
                break;
            case 5:
                sessionState2.zzj().n.d("App measurement disabled via the init parameters");
                break;
            case 6:
                sessionState2.zzj().k.d("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                break;
            case 7:
                sessionState2.zzj().l.d("App measurement disabled via the global data collection setting");
                break;
            case 8:
                sessionState2.zzj().l.d("App measurement disabled due to denied storage consent");
                break;
            default:
                sessionState2.zzj().l.d("App measurement disabled");
                sessionState2.zzj().g.d("Invalid scion state in identity");
                break;
        }
        // Any non-zero state, including those logged as invalid, counts as disabled.
        boolean collectionEnabled = scionState == 0;
        // Both ids start empty, so when the resource lookup throws they stay empty strings rather
        // than null.
        sessionState2.l = "";
        sessionState2.m = "";
        if (useConfiguredAppId) {
            // Set before the resource lookup, which replaces it whenever google_app_id is found.
            sessionState2.m = configuredAppId;
        }
        try {
            Resources resources = context.getResources();
            // Resources are looked up in the configured resource package when one is set,
            // otherwise in the package a2_2.b returns. A missing id (0) or a NotFoundException
            // both yield null.
            int identifier = resources.getIdentifier("google_app_id", "string",
                    !TextUtils.isEmpty(resourcePackage) ? resourcePackage : a2_2.b(context));
            String string;
            if (identifier != 0) {
                try {
                    string = resources.getString(identifier);
                } catch (Resources.NotFoundException ex) {
                    string = null;
                }
            } else {
                string = null;
            }
            // A missing google_app_id leaves l empty; m then keeps the configured app id or "".
            sessionState2.l = !TextUtils.isEmpty(string) ? string : "";
            // admob_app_id is read only when google_app_id was found, and it overwrites m even
            // with null.
            if (!TextUtils.isEmpty(string)) {
                Resources resources2 = context.getResources();
                int identifier2 = resources2.getIdentifier("admob_app_id", "string",
                        !TextUtils.isEmpty(resourcePackage) ? resourcePackage : a2_2.b(context));
                String string2;
                if (identifier2 != 0) {
                    try {
                        string2 = resources2.getString(identifier2);
                    } catch (Resources.NotFoundException ex) {
                        string2 = null;
                    }
                } else {
                    string2 = null;
                }
                sessionState2.m = string2;
            }
            if (collectionEnabled) {
                // The log shows the google app id l when it is set, otherwise the AdMob id m.
                sessionState2.zzj().n.b(sessionState2.c,
                        TextUtils.isEmpty(sessionState2.l) ? sessionState2.m : sessionState2.l,
                        "App measurement enabled for app package, google app id");
            }
        } catch (IllegalStateException ex) {
            // Only an IllegalStateException from the lookup is caught and logged here. Identity
            // setup then continues with whatever ids were already set.
            sessionState2.zzj().f.b(m0_2.M(packageName), ex, "Fetching Google App Id failed with exception. appId");
        }
        // The safelist starts null and is set only when a fully valid list is found below.
        sessionState2.i = null;
        g_2 globalFeatureFlags = appMeasurementImpl3.g;
        a0_2.f("analytics.safelisted_events");
        BaseBundle metadata = globalFeatureFlags.W();
        Integer arrayResId = null;
        if (metadata == null) {
            globalFeatureFlags.zzj().f.d("Failed to load metadata: Metadata bundle is null");
        } else if (metadata.containsKey("analytics.safelisted_events")) {
            arrayResId = metadata.getInt("analytics.safelisted_events");
        }
        // The safelist comes from a string-array resource whose id is stored in metadata; no key,
        // no bundle, or a missing resource leaves the list null.
        List list = null;
        if (arrayResId != null) {
            try {
                String[] stringArray = ((n1_2) globalFeatureFlags.a_3).a.getResources().getStringArray(arrayResId);
                if (stringArray != null) {
                    // Arrays.asList wraps the array without copying it, so the list is fixed-size.
                    list = Arrays.asList(stringArray);
                }
            } catch (Resources.NotFoundException ex) {
                globalFeatureFlags.zzj().f.c(ex, "Failed to load string array from metadata: resource not found");
            }
        }
        // The list is adopted only if every entry passes the name check; the first bad entry stops
        // the loop and leaves i null, so a partly valid list is dropped whole.
        if (list != null) {
            if (list.isEmpty()) {
                sessionState2.zzj().k.d("Safelisted event list is empty. Ignoring");
            } else {
                Iterator it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        sessionState2.i = list;
                        break;
                    } else if (!sessionState2.H().F0("safelisted event", (String) it.next())) {
                        break;
                    }
                }
            }
        }
        if (packageManager != null) {
            // k is 1 when s5.a_2.L(context) is true and 0 otherwise, and it is always 0 without a
            // PackageManager.
            sessionState2.k = s5.a_2.L(context) ? 1 : 0;
        } else {
            sessionState2.k = 0;
        }
        // Identity counts as initialized only after every field above is filled, including the
        // fallbacks.
        appMeasurementImpl3.G.incrementAndGet();
        sessionState2.b = true;
        n1_2.f(appLogger);
        o0_2 logLevelLogger = appLogger.l;
        logLevelLogger.c(84002L, "App measurement initialized, version");
        n1_2.f(appLogger);
        logLevelLogger.d("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
        // The debug app name compared below comes from the session state's P().
        String debugAppName = sessionState.P();
        // The debug-mode hints are logged only when no app id was configured.
        if (TextUtils.isEmpty(appMeasurementImpl.b)) {
            // An empty debug name counts as not a debug app, so the enable hint is logged instead.
            boolean isDebugApp = TextUtils.isEmpty(debugAppName)
                    ? false
                    : appMeasurementImpl2.g.L("debug.firebase.analytics.app").equals(debugAppName);
            if (isDebugApp) {
                n1_2.f(appLogger);
                logLevelLogger.d("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
            } else {
                n1_2.f(appLogger);
                logLevelLogger.d("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app " + debugAppName);
            }
        }
        n1_2.f(appLogger);
        appLogger.m.d("Debug-level message logging enabled");
        // Every component increments G when it initializes; a mismatch with the expected count E
        // is logged but does not stop startup.
        if (appMeasurementImpl.E != atomicInteger.get()) {
            n1_2.f(appLogger);
            appLogger.f.b(appMeasurementImpl.E, atomicInteger.get(), "Not all components initialized");
        }
        // The flag is set before the consent and app id steps below, which may hand work to the
        // worker.
        appMeasurementImpl.x = true;
        // initializationParams may be null; every use below checks it first.
        z0 initializationParams = initParams.g;
        Context context2 = appMeasurementImpl.a;
        // startTimestamp, the instance's H, is the time used for the consent updates and for first
        // open below.
        long startTimestamp = appMeasurementImpl.H;
        e2_2 measurementService = appMeasurementImpl.p;
        n1_2.f(worker);
        worker.I();
        m9_2.a();
        g_2 globalFeatureFlags2 = appMeasurementImpl.g;
        // The trigger receiver is registered only when the flag is on and M0() returns 1. Flag 2
        // passed to the compat helpers on API 26 and up is the exported/not-exported option;
        // before 26 the plain four-argument register is used.
        if (globalFeatureFlags2.R(null, y_2.C0)) {
            n1_2.c(eventProcessor);
            eventProcessor.I();
            if (eventProcessor.M0() == 1L) {
                n1_2 appMeasurementImpl5 = (n1_2) eventProcessor.a_3;
                eventProcessor.I();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                ae.a_2 triggerReceiver = new ae.a_2(appMeasurementImpl5);
                Context context3 = appMeasurementImpl5.a;
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 33) {
                    e_2.a(context3, triggerReceiver, intentFilter, null, null, 2);
                } else if (sdkInt >= 26) {
                    d_2.a(context3, triggerReceiver, intentFilter, null, null, 2);
                } else {
                    context3.registerReceiver(triggerReceiver, intentFilter, null, null);
                }
                // Logged after whichever of the three register calls ran.
                eventProcessor.zzj().m.d("Registered app receiver");
            }
        }
        n1_2.c(prefs);
        ce.b_2 rolloutsPref = prefs.w;
        ce.b_2 storedIdPref = prefs.h;
        e6.z0 firstOpenPref = prefs.g;
        // Consent order: manifest defaults (source -10) win if prefs accept that source;
        // otherwise, with an app id, a stored source of 0, 10, 30 or 40 is replaced by an empty
        // -10 consent; otherwise, without an app id, init-param consent (source 30) is used if it
        // sets at least one value.
        z1_2 storedConsent = prefs.S();
        int consentSource = storedConsent.b;
        // With both values null the manifest defaults are skipped, and the app id and init-param
        // paths are tried instead.
        Boolean adStorage = globalFeatureFlags2.Q("google_analytics_default_allow_ad_storage");
        Boolean analyticsStorage = globalFeatureFlags2.Q("google_analytics_default_allow_analytics_storage");
        z1_2 defaultConsent;
        // M(source) is assumed to accept a source only when it does not lose precedence against
        // the stored one; lower numbers take precedence, as the comparison in kind 16 shows.
        if ((adStorage != null || analyticsStorage != null) && prefs.M(-10)) {
            // One of the two values may still be null here; only one needs to be set.
            defaultConsent = new z1_2(adStorage, analyticsStorage, -10);
        } else {
            defaultConsent = null;
            if (!TextUtils.isEmpty(appMeasurementImpl.m().Q())
                    && (consentSource == 0 || consentSource == 30 || consentSource == 10 || consentSource == 30 || consentSource == 30 || consentSource == 40)) {
                n1_2.e(measurementService);
                measurementService.U(new z1_2(null, null, -10), startTimestamp);
            } else if (TextUtils.isEmpty(appMeasurementImpl.m().Q()) && initializationParams != null) {
                Bundle bundle = initializationParams.x;
                if (bundle != null && prefs.M(30)) {
                    // Built from the init-param bundle with source 30, then adopted only if it
                    // sets a value.
                    z1_2 paramsConsent = z1_2.a(30, bundle);
                    Iterator it = paramsConsent.a.values().iterator();
                    // Init-param consent is only used if at least one type is explicitly set;
                    // all-null values leave the stored consent in force.
                    while (it.hasNext()) {
                        if (((Boolean) it.next()) != null) {
                            defaultConsent = paramsConsent;
                            break;
                        }
                    }
                }
            }
        }
        if (defaultConsent != null) {
            n1_2.e(measurementService);
            // The chosen default is applied with startTimestamp, and T below then runs with it.
            measurementService.U(defaultConsent, startTimestamp);
        } else {
            // When no new default applies, the stored consent is re-applied through T so the
            // service state matches prefs.
            defaultConsent = storedConsent;
        }
        n1_2.e(measurementService);
        measurementService.T(defaultConsent);
        x7_2.a();
        if (globalFeatureFlags2.R(null, y_2.I0)) {
            prefs.I();
            // The stored DMA source is parsed from dma_consent_settings on every startup, so
            // precedence is judged against the latest saved value.
            int dmaSource = p_2.b(prefs.Q().getString("dma_consent_settings", null)).a;
            Boolean adUserData = globalFeatureFlags2.Q("google_analytics_default_allow_ad_user_data");
            // DMA consent follows the same precedence: -10 from the manifest when the stored
            // source is -10 or higher, a reset to -10 for stored sources 0 or 30 when an app id
            // exists, otherwise init-param values at source 30. Each path goes to kind 16 on the
            // worker, which makes the final precedence check.
            if (adUserData != null && -10 <= dmaSource) {
                n1_2.e(measurementService);
                p_2 dmaConsent = new p_2(adUserData, -10, null, null);
                // The argument order is kind, payload, owner, which matches kind 16's casts of
                // owner to the service and payload to the consent.
                measurementService.d().R(new TaskRunner(16, dmaConsent, measurementService));
            } else if (!TextUtils.isEmpty(appMeasurementImpl.m().Q()) && (dmaSource == 0 || dmaSource == 30)) {
                n1_2.e(measurementService);
                p_2 dmaConsent = new p_2((Boolean) null, -10, (Boolean) null, (String) null);
                measurementService.d().R(new TaskRunner(16, dmaConsent, measurementService));
            } else {
                if (TextUtils.isEmpty(appMeasurementImpl.m().Q()) && initializationParams != null) {
                    Bundle bundle2 = initializationParams.x;
                    // 30 <= dmaSource lets init params replace only a stored source of 30 or
                    // higher; a stored -10 or 0 is left to stand.
                    if (bundle2 != null && 30 <= dmaSource) {
                        p_2 dmaConsent = p_2.a(30, bundle2);
                        Iterator it2 = dmaConsent.e.values().iterator();
                        while (it2.hasNext()) {
                            if (((Boolean) it2.next()) != null) {
                                n1_2.e(measurementService);
                                measurementService.d().R(new TaskRunner(16, dmaConsent, measurementService));
                                break;
                            }
                        }
                    }
                }
                // Runs whether or not the DMA init-param consent above was posted, so both can
                // apply in one startup.
                if (TextUtils.isEmpty(appMeasurementImpl.m().Q()) && initializationParams != null) {
                    BaseBundle bundle3 = initializationParams.x;
                    // ad_personalization from init params is applied only when no value is stored
                    // yet, so a stored choice is never overwritten here.
                    if (bundle3 != null && prefs.n.j() == null) {
                        Boolean adPersonalization = z1_2.g(bundle3.getString("ad_personalization"));
                        if (adPersonalization != null) {
                            n1_2.e(measurementService);
                            // Stored as the string true or false under allow_personalized_ads.
                            measurementService.c0(initializationParams.v, "allow_personalized_ads", adPersonalization.toString(), false);
                        }
                    }
                }
            }
        }
        ka_2.s.get();
        if (globalFeatureFlags2.R(null, y_2.S0)) {
            n1_2.f(appLogger);
            appLogger.m.d("TCF client enabled.");
            n1_2.e(measurementService);
            measurementService.I();
            measurementService.zzj().m.d("Register tcfPrefChangeListener.");
            // The listener pair is built once and reused; re-registering the same instance adds no
            // duplicate.
            if (measurementService.q == null) {
                n1_2 appMeasurementImpl6 = (n1_2) measurementService.a_3;
                // r and q are built together only while q is null, and q keeps the service in its
                // field a.
                measurementService.r = new m2_2(measurementService, appMeasurementImpl6, 0);
                j2_2 prefListener = new j2_2();
                prefListener.a = measurementService;
                measurementService.q = prefListener;
            }
            measurementService.G().P().registerOnSharedPreferenceChangeListener(measurementService.q);
            n1_2.e(measurementService);
            measurementService.i0();
        }
        // The first-open time is written only when nothing is stored (0), so later launches keep
        // the original value.
        if (firstOpenPref.c() == 0L) {
            n1_2.f(appLogger);
            appLogger.n.c(startTimestamp, "Persisting first open");
            firstOpenPref.d(startTimestamp);
        }
        n1_2.e(measurementService);
        b1_2 referrerHelper = measurementService.n;
        // The stored referrer value is cleared only when both referrer checks pass.
        if (referrerHelper.c() && referrerHelper.d()) {
            w0_2 prefs2 = referrerHelper.b.h;
            n1_2.c(prefs2);
            prefs2.x.k(null);
        }
        // h() selects full startup. When it is false but g() is true, only configuration checks
        // run and uploading is reported impossible. When both are false, neither branch runs.
        if (appMeasurementImpl.h()) {
            // Apps with neither a GMP nor an AdMob app id skip the id comparison and the id
            // write-back.
            boolean hasAppIds = true;
            if (TextUtils.isEmpty(appMeasurementImpl.m().Q())) {
                i0_2 sessionState3 = appMeasurementImpl.m();
                sessionState3.M();
                hasAppIds = !TextUtils.isEmpty(sessionState3.m);
            }
            if (hasAppIds) {
                appMeasurementImpl.q();
                String gmpAppId = appMeasurementImpl.m().Q();
                prefs.I();
                // Read before this launch writes its own ids below, so it still holds the previous
                // launch's value.
                String storedGmpAppId = prefs.Q().getString("gmp_app_id", null);
                i0_2 sessionState3 = appMeasurementImpl.m();
                sessionState3.M();
                String adMobAppId = sessionState3.m;
                prefs.I();
                // When v0 reports a change from the stored ids, all measurement prefs are wiped
                // except measurement_enabled, which is read before the clear and written back
                // after, so a user opt-out survives the reset. The stored data is reset and first
                // open restarts at this launch.
                if (b4_2.v0(gmpAppId, storedGmpAppId, adMobAppId, prefs.Q().getString("admob_app_id", null))) {
                    n1_2.f(appLogger);
                    appLogger.l.d("Rechecking which service to use due to a GMP App Id change");
                    prefs.I();
                    prefs.I();
                    Boolean measurementEnabled;
                    if (prefs.Q().contains("measurement_enabled")) {
                        measurementEnabled = prefs.Q().getBoolean("measurement_enabled", true);
                    } else {
                        measurementEnabled = null;
                    }
                    SharedPreferences.Editor edit2 = prefs.Q().edit();
                    // clear and apply in one editor remove every key in this preferences file.
                    edit2.clear();
                    edit2.apply();
                    // Null means the key was absent before the clear, so it stays absent rather
                    // than being written as true.
                    if (measurementEnabled != null) {
                        prefs.I();
                        SharedPreferences.Editor edit3 = prefs.Q().edit();
                        edit3.putBoolean("measurement_enabled", measurementEnabled);
                        edit3.apply();
                    }
                    appMeasurementImpl.n().R();
                    appMeasurementImpl.u.V();
                    appMeasurementImpl.u.U();
                    // First open restarts at this launch's timestamp after the wipe.
                    firstOpenPref.d(startTimestamp);
                    storedIdPref.k(null);
                }
                String newGmpAppId = appMeasurementImpl.m().Q();
                prefs.I();
                // The current ids are written after the comparison so the next launch compares
                // against this one; a null AdMob id is stored as null.
                SharedPreferences.Editor edit4 = prefs.Q().edit();
                edit4.putString("gmp_app_id", newGmpAppId);
                edit4.apply();
                i0_2 sessionState4 = appMeasurementImpl.m();
                sessionState4.M();
                String newAdMobAppId = sessionState4.m;
                prefs.I();
                SharedPreferences.Editor edit5 = prefs.Q().edit();
                edit5.putString("admob_app_id", newAdMobAppId);
                edit5.apply();
            }
            // Without analytics storage consent the stored id is cleared before it is passed to
            // the service.
            if (!prefs.S().e(y1_2.ANALYTICS_STORAGE)) {
                storedIdPref.k(null);
            }
            n1_2.e(measurementService);
            // The stored id is passed on after the consent check above, so it is null whenever
            // analytics storage is denied.
            measurementService.Y(storedIdPref.j());
            n1_2.c(eventProcessor);
            // If the remote config class is absent, any stored rollout state is cleared, since
            // nothing can update it.
            try {
                ((n1_2) eventProcessor.a_3).a.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            } catch (ClassNotFoundException ex) {
                // Reached only when the class cannot be loaded. When it loads, the loaded class is
                // discarded and the rollouts are kept.
                if (!TextUtils.isEmpty(rolloutsPref.j())) {
                    n1_2.f(appLogger);
                    appLogger.i.d("Remote config removed with active feature rollouts");
                    rolloutsPref.k(null);
                }
            }
            boolean hasAppIds2 = true;
            // Same test as hasAppIds above, evaluated again at this point.
            if (TextUtils.isEmpty(appMeasurementImpl.m().Q())) {
                i0_2 sessionState5 = appMeasurementImpl.m();
                sessionState5.M();
                hasAppIds2 = !TextUtils.isEmpty(sessionState5.m);
            }
            if (hasAppIds2) {
                boolean enabled = appMeasurementImpl.g();
                SharedPreferences sharedPreferences = prefs.c;
                // The deferred-collection flag is written only once, and not when the manifest
                // deactivates collection; it stores the inverse of the enabled state.
                if (sharedPreferences == null ? true : !sharedPreferences.contains("deferred_analytics_collection")) {
                    Boolean deactivated = globalFeatureFlags2.Q("firebase_analytics_collection_deactivated");
                    if (!(deactivated != null && deactivated.booleanValue())) {
                        prefs.O(!enabled);
                    }
                }
                if (enabled) {
                    n1_2.e(measurementService);
                    measurementService.f0();
                }
                m3_2 sessionManager = appMeasurementImpl.k;
                n1_2.e(sessionManager);
                sessionManager.e.s();
                appMeasurementImpl.p().S(new AtomicReference<>());
                z2_2 analyticsHost2 = appMeasurementImpl.p();
                Bundle defaultEventParams = prefs.z.e0();
                analyticsHost2.I();
                analyticsHost2.M();
                c4_2 eventParams = analyticsHost2.b0(false);
                // Handed to R as a WorkerTask of kind 9, carrying the host, the event params built
                // above, and the default event parameters from prefs.
                analyticsHost2.R(new app.worker.WorkerTask(analyticsHost2, eventParams, defaultEventParams, 9));
            }
        } else if (appMeasurementImpl.g()) {
            n1_2.c(eventProcessor);
            // Each missing permission is logged on its own; neither stops the checks that follow.
            if (!eventProcessor.J0("android.permission.INTERNET")) {
                n1_2.f(appLogger);
                appLogger.f.d("App is missing INTERNET permission");
            }
            if (!eventProcessor.J0("android.permission.ACCESS_NETWORK_STATE")) {
                n1_2.f(appLogger);
                appLogger.f.d("App is missing ACCESS_NETWORK_STATE permission");
            }
            // The receiver and job service checks are skipped when s5.b_2.e() or V() returns true.
            if (!s5.b_2.a(context2).e() && !globalFeatureFlags2.V()) {
                // A false result from p0(context2) is logged as the receiver not being registered
                // or enabled.
                if (!b4_2.p0(context2)) {
                    n1_2.f(appLogger);
                    appLogger.f.d("AppMeasurementReceiver not registered/enabled");
                }
                boolean jobServiceEnabled;
                try {
                    PackageManager packageManager2 = context2.getPackageManager();
                    if (packageManager2 != null) {
                        // Looked up by its fixed class name within this app's package, with flags
                        // 0.
                        ServiceInfo serviceInfo = packageManager2.getServiceInfo(new ComponentName(context2,
                                "com.google.android.gms.measurement.AppMeasurementJobService"), 0);
                        // A service that exists but is disabled counts the same as one that is
                        // absent.
                        jobServiceEnabled = serviceInfo != null && serviceInfo.enabled;
                    } else {
                        jobServiceEnabled = false;
                    }
                } catch (PackageManager.NameNotFoundException ex) {
                    jobServiceEnabled = false;
                }
                if (!jobServiceEnabled) {
                    n1_2.f(appLogger);
                    appLogger.f.d("AppMeasurementService not registered/enabled");
                }
            }
            n1_2.f(appLogger);
            // Logged on every path through this branch, after any configuration warnings.
            appLogger.f.d("Uploading is not possible. App measurement disabled");
        }
        m9_2.a();
        // The same flag and M0() condition as the receiver registration above; trigger handling
        // then runs on a new plain thread, not the worker.
        if (globalFeatureFlags2.R(null, y_2.C0)) {
            n1_2.c(eventProcessor);
            eventProcessor.I();
            if (eventProcessor.M0() == 1L) {
                n1_2.e(measurementService);
                m1_2 triggerRunnable = new m1_2(0);
                triggerRunnable.s = measurementService;
                new Thread(triggerRunnable).start();
            }
        }
        // Last step, after every path above has completed.
        prefs.p.a(true);
    }


    /**
     * With no service connection the screen is dropped and logged; a null screen sends zero and
     * nulls with only the package name.
     */
    private void sendCurrentScreen() {
        z2_2 analyticsHost = (z2_2) this.owner;

        h0_2 service = analyticsHost.d;
        if (service == null) {
            analyticsHost.zzj().f.d("Failed to send current screen to service");
            return;
        }
        try {
            w2_2 screen = (w2_2) this.payload;
            if (screen == null) {
                service.n(0L, null, null, ((n1_2) analyticsHost.a_3).a.getPackageName());
            } else {
                // The screen's c, a and b go first, followed by this app's package name.
                service.n(screen.c, screen.a, screen.b, ((n1_2) analyticsHost.a_3).a.getPackageName());
            }
            // a0() runs only after a successful send; a RemoteException skips it and is logged.
            analyticsHost.a0();
        } catch (RemoteException ex) {
            analyticsHost.zzj().f.c(ex, "Failed to send current screen to the service");
        }
    }


    /**
     * A cancelled input (d set) cancels the result task without running the callable. An exception
     * of type f is unwrapped to its cause when that is an Exception, so callers see the original
     * error.
     */
    private void executeCallable() {
        if (((o_2) this.payload).d) {
            ((l_2) this.owner).u.m();
            return;
        }
        // Every path completes u once: cancelled above, failed on any exception below, or given
        // the result at the end.
        Object result;
        try {
            result = ((l_2) this.owner).t.f((o_2) this.payload);
        } catch (f ex) {
            // A cause that is not an Exception, such as an Error, or no cause at all, leaves the
            // wrapper itself as the reported failure.
            if (ex.getCause() instanceof Exception) {
                ((l_2) this.owner).u.k((Exception) ex.getCause());
                return;
            } else {
                ((l_2) this.owner).u.k(ex);
                return;
            }
        } catch (Exception ex) {
            ((l_2) this.owner).u.k(ex);
            return;
        }
        ((l_2) this.owner).u.l(result);
    }

    /**
     * Unlike executeCallable, the continuation returns a task; the result completes only once that
     * task completes, through the three listeners added below.
     */
    private void deliverContinuation() {
        l_2 continuationRunner = (l_2) this.owner;
        // The runner's own result task, failed directly here when computing the next task throws.
        o_2 resultTask = continuationRunner.u;
        o_2 nextTask;
        try {
            nextTask = (o_2) continuationRunner.t.f((o_2) this.payload);
        } catch (f ex) {
            if (ex.getCause() instanceof Exception) {
                resultTask.k((Exception) ex.getCause());
                return;
            } else {
                resultTask.k(ex);
                return;
            }
        } catch (Exception ex) {
            resultTask.k(ex);
            return;
        }
        // A continuation must not return null; that fails the result with a NullPointerException
        // instead of waiting forever.
        if (nextTask == null) {
            // Failed through the runner itself rather than through resultTask, unlike the errors
            // above.
            continuationRunner.d(new NullPointerException("Continuation returned null"));
            return;
        }
        // Listeners are added for success, failure and cancel, all on executor i_2.b.
        e.o_2 executor = i_2.b;
        nextTask.c(executor, continuationRunner);
        nextTask.b(executor, continuationRunner);
        nextTask.a(executor, continuationRunner);
    }

    /**
     * Kinds 22, 23 and 24 each call one listener of the runner in owner with the task in payload:
     * the task itself, its exception, or its value.
     */
    private void setTaskResult() {
        // Each listener call holds the runner's lock t, so a listener cleared under that lock is
        // not called.
        synchronized (((m_2) this.owner).t) {
            ((h6.c_2) ((m_2) this.owner).u).c((o_2) this.payload);
        }
    }

    private void setTaskException() {
        synchronized (((m_2) this.owner).t) {
            h6.d_2 failureListener = (h6.d_2) ((m_2) this.owner).u;
            // The task's exception from f() is what the failure listener receives.
            Exception exception = ((o_2) this.payload).f();
            // The exception is passed to a0_2.j before it reaches the listener.
            a0_2.j(exception);
            failureListener.d(exception);
        }
    }

    private void setTaskResultValue() {
        // Passes the task's value from g() rather than the task itself.
        synchronized (((m_2) this.owner).t) {
            ((h6.e_2) ((m_2) this.owner).u).c(((o_2) this.payload).g());
        }
    }

    /**
     * A CancellationException cancels the chain rather than failing it; other errors fail it with
     * f unwrapped as above.
     */
    private void runContinuationChain() {
        m_2 listenerRunner = (m_2) this.owner;
        o_2 nextTask;
        try {
            // The continuation receives the payload task's value from g(), not the task itself.
            nextTask = ((h6.g_2) listenerRunner.t).m(((o_2) this.payload).g());
        } catch (f ex) {
            if (ex.getCause() instanceof Exception) {
                listenerRunner.d((Exception) ex.getCause());
                return;
            } else {
                listenerRunner.d(ex);
                return;
            }
        } catch (CancellationException ex) {
            listenerRunner.a();
            return;
        } catch (Exception ex) {
            listenerRunner.d(ex);
            return;
        }
        e.o_2 executor = i_2.b;
        // Same listener wiring as deliverContinuation, with the runner as all three listeners.
        nextTask.c(executor, listenerRunner);
        nextTask.b(executor, listenerRunner);
        nextTask.a(executor, listenerRunner);
    }

    /**
     * Each step checks and clears the interrupt flag, so an interrupt between prepare and deliver
     * skips delivery.
     */
    private void notifyListeners() {
        String source = (String) this.payload;
        VideoInfoUtils videoInfoProvider = (app.player.VideoInfoProvider) this.owner;
        if (!Thread.interrupted()) {
            videoInfoProvider.prepare(source);
        }
        if (!Thread.interrupted()) {
            videoInfoProvider.deliver(source);
        }
    }




    /**
     * Runs queued runnables one at a time until the queue is empty. Only one worker may run per
     * executor: if the state is already RUNNING on the first pass, this call returns without
     * touching the queue.
     */
    public void drainQueue() {
        // Records that this call has claimed the executor. Later passes of the loop then skip the
        // RUNNING check, which they would otherwise fail because of their own claim.
        boolean workerStarted = false;
        boolean interruptedDuringTask = false;
        try {
            while (true) {
                // The queue is read from owner again on each pass, and it is locked for the claim,
                // the poll and the switch to IDLE.
                ArrayDeque queue = ((d8.m_2) this.owner).s;
                synchronized (queue) {
                    // The RUNNING check and the counter bump happen once per call, under the queue
                    // lock, so two workers scheduled close together cannot both claim the
                    // executor.
                    if (!workerStarted) {
                        d8.m_2 executor = (d8.m_2) this.owner;
                        if (executor.t == d8.l_2.RUNNING) {
                            return;
                        }
                        // Each claim bumps the run counter, so a later reader can tell that a new
                        // worker started even if the state looks unchanged.
                        executor.u += 1L;
                        executor.t = d8.l_2.RUNNING;
                        workerStarted = true;
                    }
                    // Polling and the switch to IDLE happen under the same lock, so a task
                    // enqueued concurrently either is seen here or finds the executor IDLE and
                    // starts a new worker; it is never stranded.
                    this.payload = (Runnable) ((d8.m_2) this.owner).s.poll();
                    if (this.payload == null) {
                        ((d8.m_2) this.owner).t = d8.l_2.IDLE;
                        return;
                    }
                }
                // The interrupt flag is cleared before each task so one task's interrupt does not
                // leak into the next; the accumulated flag is restored in the outer finally.
                interruptedDuringTask |= Thread.interrupted();
                try {
                    ((Runnable) this.payload).run();
                } catch (RuntimeException ex) {
                    // A RuntimeException is logged with the task and the loop moves on to the next
                    // one. An Error leaves the loop and reaches the handler in run.
                    d8.m_2.w.log(Level.SEVERE, "Exception while executing runnable " + ((Runnable) this.payload), ex);
                } finally {
                    // Cleared so toString reports the executor state rather than a finished task.
                    this.payload = null;
                }
            }
        } finally {
            // Restore an interrupt swallowed while running queued tasks
            if (interruptedDuringTask) {
                Thread.currentThread().interrupt();
            }
        }
    }


    /**
     * Each case casts owner and payload to the types its kind expects, so a TaskRunner built with
     * the wrong objects fails only when run.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                k2_2 triggerCallback = (k2_2) this.owner;
                // payload is the future being waited on. owner is the callback that is told of a
                // failure, or whose service is notified on success.
                c_2 future = (c_2) this.payload;
                try {
                    // B waits for the future; an ExecutionException is unwrapped so the callback
                    // gets the real cause.
                    j1_2.B(future);
                } catch (ExecutionException ex) {
                    // Only the cause reaches the callback, so it sees the failure the future
                    // itself recorded.
                    triggerCallback.v(ex.getCause());
                    return;
                } catch (Throwable ex) {
                    // Any other throwable from the wait goes to the callback unchanged.
                    triggerCallback.v(ex);
                    return;
                }
                e2_2 measurementService = (e2_2) triggerCallback.t;
                // The success path touches the service only after the wait has returned normally.
                measurementService.I();
                // The flag is cleared before j0 so the next trigger can be scheduled.
                measurementService.i = false;
                measurementService.j0();
                measurementService.zzj().m.c(((q3_2) triggerCallback.s).c, "registerTriggerAsync ran. uri");
                return;
            }
            // Kind 1 stores owner into the payload's c field. Kind 2 unregisters owner as
            // lifecycle callbacks from the payload Application.
            case 1:
                ((b0.g_2) this.payload).c = this.owner;
                return;
            case 2:
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((b0.g_2) this.owner);
                return;
            case 3: {
                // owner and payload become the token and activity-thread arguments of the invoke
                // call below.
                Object token = this.owner;
                Object activityThread = this.payload;
                // Calls a hidden activity method through reflection; the three-argument form is
                // tried first, with the two-argument form as fallback when d is null.
                try {
                    Method method = h_2.d;
                    if (method != null) {
                        // FALSE is the same second argument in both forms; the three-argument form
                        // adds the reason string.
                        method.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        h_2.e.invoke(activityThread, token, Boolean.FALSE);
                    }
                } catch (RuntimeException ex) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; other failures are logged and the recreation continues.
                    if (ex.getClass() == RuntimeException.class && ex.getMessage() != null
                            && ex.getMessage().startsWith("Unable to stop")) {
                        throw ex;
                    }
                } catch (Throwable ex) {
                    // Reached for checked failures from invoke, such as IllegalAccessException or
                    // InvocationTargetException, and for Errors. They are logged and not rethrown.
                    b0_2.d("ActivityRecreator", "Exception while invoking performStopActivity", ex);
                }
                return;
            }
            case 5: {
                // Pings the target repeatedly and records each latency and status code
                telemetry.data.KeyValuePair[] threadInfo = new telemetry.data.KeyValuePair[2];
                // The same pair of thread name and target URL is logged when the thread starts and
                // again when it finishes.
                String threadName = Thread.currentThread().getName();
                threadInfo[0] = new telemetry.data.KeyValuePair(threadName, "THREAD_NAME");
                String hostUrl = ((ba.LatencyTarget) this.payload).server.url;
                threadInfo[1] = new telemetry.data.KeyValuePair(hostUrl, "IP_HOST_URL");
                ((ba.LatencyTest) this.owner).logEvent("THREAD_STARTED", threadInfo);
                int pingsDone = 0;
                // Pings until interrupted, cancelled or pingCount pings are done; every attempt,
                // failed or not, adds one latency and one status entry, so the lists stay the same
                // length.
                while (!Thread.currentThread().isInterrupted() && !((ba.LatencyTest) this.owner).cancelled) {
                    ba.LatencyTest latencyTest = (ba.LatencyTest) this.owner;
                    // pingCount bounds the loop, so with a pingCount of 0 no ping runs. The loop
                    // also stops at the top of a pass once the test is cancelled or the thread
                    // interrupted.
                    if (pingsDone >= latencyTest.pingCount) {
                        break;
                    }
                    String targetUrl = ((ba.LatencyTarget) this.payload).server.url;
                    // The monitor holds this thread only while each ping runs; it is registered
                    // and unregistered around every attempt.
                    pb.ScreenStatus threadMonitor = latencyTest.threadMonitor;
                    URL url;
                    try {
                        url = new URL(targetUrl);
                    } catch (MalformedURLException ex) {
                        latencyTest.logError(ex);
                        url = null;
                    } catch (Exception ex) {
                        latencyTest.logError(ex);
                        url = null;
                    }
                    ba.PingResult pingResult = null;
                    // For https the time measured is a raw TCP connect, not an HTTP request; other
                    // URLs, including malformed ones where url is null, go through an HTTP
                    // connection.
                    if (url != null && url.getProtocol().equals("https")) {
                        Socket socket = new Socket();
                        try {
                            threadMonitor.register(Thread.currentThread());
                            // The URL is parsed again inside this try, so a failure here maps to
                            // status 55.
                            URL socketUrl = new URL(targetUrl);
                            // Timing starts before the address is built, so any host lookup done
                            // by InetSocketAddress counts toward the latency.
                            long start = SystemClock.elapsedRealtimeNanos();
                            InetSocketAddress address;
                            try {
                                String host = socketUrl.getHost();
                                int port = socketUrl.getPort();
                                // With no explicit port, https uses 443 and anything else uses 80.
                                if (port == -1) {
                                    if (socketUrl.getProtocol().equals("https")) {
                                        port = 443;
                                    } else {
                                        port = 80;
                                    }
                                }
                                address = new InetSocketAddress(host, port);
                            } catch (IllegalArgumentException ex) {
                                latencyTest.logError(ex);
                                // Status 1 means success with elapsed nanos; failures store -1
                                // nanos with a code for the cause: 49 timeout, 50 other, 51 I/O,
                                // 52 blocking mode, 53 unknown host, 54 security, 55 bad URL, 56
                                // and 57 bad argument.
                                pingResult = new ba.PingResult(57, -1L);
                                address = null;
                            } catch (SecurityException ex) {
                                latencyTest.logError(ex);
                                pingResult = new ba.PingResult(54, -1L);
                                address = null;
                            }
                            // address is null only after one of the two catches above, which have
                            // already set the result.
                            if (address != null) {
                                socket.connect(address);
                                // For example, a connect that finishes 30,000,000 nanos after
                                // start records 30 ms below.
                                pingResult = new ba.PingResult(1, SystemClock.elapsedRealtimeNanos() - start);
                            }
                        } catch (MalformedURLException ex) {
                            latencyTest.logError(ex);
                            pingResult = new ba.PingResult(55, -1L);
                        } catch (IllegalArgumentException ex) {
                            latencyTest.logError(ex);
                            pingResult = new ba.PingResult(56, -1L);
                        } catch (IllegalBlockingModeException ex) {
                            latencyTest.logError(ex);
                            pingResult = new ba.PingResult(52, -1L);
                        } catch (UnknownHostException ex) {
                            latencyTest.logError(ex);
                            pingResult = new ba.PingResult(53, -1L);
                        } catch (Exception ex) {
                            latencyTest.logError(ex);
                            // Any other exception lands here, including a ConnectException or a
                            // socket timeout from connect, so on this path both record 50.
                            pingResult = new ba.PingResult(50, -1L);
                        } finally {
                            // Unregistered in finally so the monitor never keeps a thread that has
                            // left the ping.
                            threadMonitor.unregister(Thread.currentThread());
                            try {
                                // A failure while closing is ignored, so the recorded result
                                // stands.
                                socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    } else {
                        HttpURLConnection connection = null;
                        try {
                            threadMonitor.register(Thread.currentThread());
                            connection = latencyTest.openConnection(targetUrl);
                            // Timing starts after openConnection returns, so only connect is
                            // measured.
                            long start = SystemClock.elapsedRealtimeNanos();
                            connection.connect();
                            // end is taken right after connect. getResponseCode afterwards sends
                            // the request and reads the status outside the timed span.
                            long end = SystemClock.elapsedRealtimeNanos();
                            // -1 from getResponseCode means no valid HTTP response; it is recorded
                            // as status 0, not as a failure code.
                            if (connection.getResponseCode() == -1) {
                                pingResult = new ba.PingResult(0, -1L);
                            } else {
                                pingResult = new ba.PingResult(1, end - start);
                            }
                        } catch (SocketTimeoutException ex) {
                            latencyTest.logError(ex);
                            // SocketTimeoutException is caught before IOException, its superclass,
                            // so a timeout records 49 rather than 51.
                            pingResult = new ba.PingResult(49, -1L);
                        } catch (IOException ex) {
                            latencyTest.logError(ex);
                            pingResult = new ba.PingResult(51, -1L);
                        } catch (Exception ex) {
                            latencyTest.logError(ex);
                            pingResult = new ba.PingResult(50, -1L);
                        } finally {
                            threadMonitor.unregister(Thread.currentThread());
                            if (connection != null) {
                                // disconnect runs only when openConnection returned and connection
                                // was assigned.
                                connection.disconnect();
                            }
                        }
                    }
                    ba.LatencyTarget target = (ba.LatencyTarget) this.payload;
                    // Failed pings give -1 nanos, so the recorded latency is -0.000001 ms; readers
                    // must use the status code to tell failures apart. For example 12,500,000
                    // nanos is 12.5 ms.
                    float latencyMs = pingResult.elapsedNanos / 1E06F;
                    target.latencies.add(Float.valueOf(latencyMs));
                    target.statusCodes.add(Integer.valueOf(pingResult.status));
                    // Counts every attempt, so a run made only of failures still reaches pingCount
                    // and can finish normally.
                    pingsDone++;
                    ((ba.LatencyTest) this.owner).onPingCompleted();
                    // The delay follows every ping, the last one included.
                    app.executors.ThreadSleeper.sleep(((ba.LatencyTest) this.owner).pingDelay);
                }
                ba.LatencyTest latencyTest = (ba.LatencyTest) this.owner;
                boolean singleRun = latencyTest.settings.singleRun;
                // Without singleRun, finish runs only after all pings completed and nothing
                // cancelled; in singleRun mode finish always runs below, even after a cancel or
                // interrupt.
                if (!singleRun && pingsDone == latencyTest.pingCount && !latencyTest.cancelled) {
                    // Each thread calls finish at most once: here only when singleRun is off, and
                    // below only when it is on.
                    ba.LatencyTest.finish((ba.LatencyTest) this.owner);
                }
                String serverName = ((ba.LatencyTarget) this.payload).server.name;
                ((ba.LatencyTest) this.owner).logEvent("THREAD_FINISHED", threadInfo);
                if (singleRun) {
                    ba.LatencyTest.finish((ba.LatencyTest) this.owner);
                } else {
                    ba.LatencyTest latencyTest2 = (ba.LatencyTest) this.owner;
                    // The timeout timer is cancelled and cleared before the phase is reported
                    // finished, so none of its scheduled tasks run afterwards.
                    Timer timer = latencyTest2.timeoutTimer;
                    if (timer != null) {
                        timer.cancel();
                        latencyTest2.timeoutTimer = null;
                    }
                    ((ba.LatencyTest) this.owner).onPhaseFinished(ba.TestPhase.LATENCY);
                }
                return;
            }
            case 6:
                try {
                    drainQueue();
                    return;
                } catch (Error ex) {
                    // If an Error escapes, the state is forced back to IDLE under the queue lock;
                    // without this the executor would stay RUNNING and every later submit would
                    // return early, leaving the queue stuck.
                    synchronized (((d8.m_2) this.owner).s) {
                        ((d8.m_2) this.owner).t = d8.l_2.IDLE;
                    }
                    throw ex;
                }
            case 7: {
                w1_2 scheduler = (w1_2) this.payload;
                scheduler.zzd();
                // If d0_2.b() is true the task re-posts itself to the scheduler's worker and
                // returns.
                if (d0_2.b()) {
                    scheduler.d().R(this);
                    return;
                }
                // A non-zero c marks pending work; it is reset to 0 before c() runs, so a call
                // made during c() is not lost.
                boolean pending = ((e6.o_2) this.owner).c != 0L;
                ((e6.o_2) this.owner).c = 0L;
                // c() runs only when work was pending; what it does with that work is not checked
                // here.
                if (pending) {
                    ((e6.o_2) this.owner).c();
                }
                return;
            }
            case 8: {
                a1_2 referrerRequest = (a1_2) this.owner;
                b1_2 referrerHelper = referrerRequest.b;
                String packageName = referrerRequest.a;
                // payload is the install referrer service binder. owner holds the helper and the
                // package name to ask about.
                j0 referrerService = (j0) this.payload;
                n1_2 appMeasurementImpl = referrerHelper.b;
                h1_2 worker = appMeasurementImpl.j;
                m0_2 appLogger = appMeasurementImpl.i;
                n1_2.f(worker);
                worker.I();
                Bundle bundle = new Bundle();
                // The request bundle carries only the package name.
                bundle.putString("package_name", packageName);
                try {
                    com.google.android.gms.internal.measurement.f0_2 binder = (l0_2) referrerService;
                    Parcel request = binder.b();
                    com.google.android.gms.internal.measurement.h0_2.c(request, bundle);
                    Parcel reply = binder.G(1, request);
                    Bundle response = (Bundle) com.google.android.gms.internal.measurement.h0_2.a(reply, Bundle.CREATOR);
                    // The reply is recycled once the response has been read, before the null
                    // check.
                    reply.recycle();
                    if (response == null) {
                        n1_2.f(appLogger);
                        appLogger.f.d("Install Referrer Service returned a null response");
                    }
                } catch (Exception ex) {
                    n1_2.f(appLogger);
                    appLogger.f.c(ex.getMessage(), "Exception occurred while retrieving the Install Referrer");
                }
                h1_2 worker2 = appMeasurementImpl.j;
                n1_2.f(worker2);
                worker2.I();
                // Always throws after the request, even on success; the request and logging still
                // run first.
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 9:
                initialize();
                return;

            case 10: {
                // Both branches look up the event params by the attribute's app id c; they differ
                // only in calling l or D.
                w3_2 analyticsGuard = ((o1_2) this.owner).c;
                analyticsGuard.S();
                e6.e_2 userAttribute = (e6.e_2) this.payload;
                // Which handler runs depends on whether the attribute's value is null; either way
                // nothing happens if no params exist for the app id.
                if (userAttribute.t.a() == null) {
                    String appId = userAttribute.c;
                    a0_2.j(appId);
                    c4_2 eventParams = analyticsGuard.G(appId);
                    if (eventParams != null) {
                        analyticsGuard.l(userAttribute, eventParams);
                    }
                } else {
                    String appId = userAttribute.c;
                    a0_2.j(appId);
                    c4_2 eventParams = analyticsGuard.G(appId);
                    if (eventParams != null) {
                        analyticsGuard.D(userAttribute, eventParams);
                    }
                }
                return;
            }
            case 11: {
                e2_2 measurementService = (e2_2) this.payload;
                // owner is the list of triggers and payload is the measurement service.
                List list = (List) this.owner;
                measurementService.I();
                // Triggers are queued only on API 30 and up; a trigger is skipped when the stored
                // value for its key is at least its own.
                if (Build.VERSION.SDK_INT >= 30) {
                    SparseArray registered = measurementService.G().R();
                    for (q3_2 trigger : (List<q3_2>) list) {
                        // For example, with 5 stored for key t, a trigger whose s is 5 or less is
                        // skipped and one with s 6 is queued.
                        if (registered.contains(trigger.t) && (Long) registered.get(trigger.t) >= trigger.s) {
                            continue;
                        }
                        measurementService.k0().add(trigger);
                    }
                    // Called once after the loop, even if no trigger was added.
                    measurementService.j0();
                }
                return;
            }
            case 12: {
                androidx.media3.common.f measurementService = (e2_2) this.payload;
                // owner carries the new string here and payload the service.
                String newValue = (String) this.owner;
                i0_2 sessionState = ((n1_2) measurementService.a_3).m();
                String previous = sessionState.p;
                // Changing from one value to another calls R(); setting the first value from null
                // does not.
                boolean changed = previous != null && !previous.equals(newValue);
                // Replacing a value with null counts as a change; setting the same value again
                // does not.
                sessionState.p = newValue;
                if (changed) {
                    ((n1_2) measurementService.a_3).m().R();
                }
                return;
            }
            case 13: {
                // owner is the dynamite service, and its c.p is the measurement service that holds
                // the interceptor.
                e2_2 measurementService2 = ((AppMeasurementDynamiteService) this.owner).c.p;
                n1_2.e(measurementService2);
                k2_2 interceptor = (k2_2) this.payload;
                measurementService2.I();
                measurementService2.M();
                k2_2 current = measurementService2.d;
                // Replacing an interceptor fails the check unless none was set; setting the same
                // one again is allowed.
                if (interceptor != current) {
                    a0_2.l("EventInterceptor already set.", current == null);
                }
                // Written even when it is already the current one, which leaves the state
                // unchanged.
                measurementService2.d = interceptor;
                return;
            }
            case 14: {
                // payload is the remote callback that receives either the session id or null.
                t0_2 callback = (t0_2) this.payload;
                e2_2 measurementService3 = (e2_2) this.owner;
                androidx.media3.common.f component = measurementService3.L();
                n1_2 appMeasurementImpl4 = (n1_2) measurementService3.a_3;
                t9_2.s.get();
                n1_2 appMeasurementImpl5 = (n1_2) component.a_3;
                Long sessionId;
                // A session id is returned only when the feature is on, analytics storage is
                // granted, the session has not timed out and a non-zero id is stored; otherwise
                // the callback gets null.
                if (appMeasurementImpl5.g.R(null, y_2.u0)) {
                    if (!component.G().S().e(y1_2.ANALYTICS_STORAGE)) {
                        component.zzj().k.d("Analytics storage consent denied; will not get session id");
                        sessionId = null;
                    } else {
                        w0_2 prefs = component.G();
                        if (!prefs.N(System.currentTimeMillis()) && component.G().r.c() != 0L) {
                            // The same stored id is read twice: once to test for zero and once to
                            // return it.
                            sessionId = component.G().r.c();
                        } else {
                            sessionId = null;
                        }
                    }
                } else {
                    component.zzj().k.d("getSessionId has been disabled.");
                    sessionId = null;
                }
                if (sessionId != null) {
                    b4_2 eventProcessor = appMeasurementImpl4.l;
                    n1_2.c(eventProcessor);
                    // A found id goes through the event processor's d0 rather than straight to the
                    // callback.
                    eventProcessor.d0(callback, sessionId);
                } else {
                    try {
                        // A RemoteException from the callback is logged and not rethrown.
                        callback.g(null);
                    } catch (RemoteException ex) {
                        m0_2 appLogger3 = appMeasurementImpl4.i;
                        n1_2.f(appLogger3);
                        appLogger3.f.c(ex, "getSessionId failed with exception");
                    }
                }
                return;
            }
            // Passes the payload Boolean to X on the service in owner, with true as the second
            // argument.
            case 15:
                ((e2_2) this.owner).X((Boolean) this.payload, true);
                return;

            case 16: {
                androidx.media3.common.f measurementService4 = (e2_2) this.owner;
                w0_2 prefs = measurementService4.G();
                p_2 consentResult = (p_2) this.payload;
                prefs.I();
                prefs.I();
                // The stored settings are parsed afresh here, so the check sees any write made
                // since startup read them.
                p_2 storedResult = p_2.b(prefs.Q().getString("dma_consent_settings", null));
                int proposedSource = consentResult.a;
                int storedSource = storedResult.a;
                z1_2 defaultConsent = z1_2.c;
                // Lower numbers take precedence: a proposed source greater than the stored one is
                // ignored. For example a stored -10 blocks a proposed 30.
                if (proposedSource > storedSource) {
                    measurementService4.zzj().l.c(proposedSource, "Lower precedence consent source ignored, proposed source");
                    return;
                }
                // Equal sources pass: a proposed 30 over a stored 30 is written.
                SharedPreferences.Editor edit = prefs.Q().edit();
                // The consent's b string is stored as it is under dma_consent_settings.
                edit.putString("dma_consent_settings", consentResult.b);
                // The write is applied before T(false) runs on the analytics host.
                edit.apply();
                ((n1_2) measurementService4.a_3).p().T(false);
                return;
            }
            case 17:
                sendCurrentScreen();
                return;
            case 18: {
                z2_2 analyticsHost = ((e3_2) this.owner).c;
                ComponentName componentName = (ComponentName) this.payload;
                analyticsHost.I();
                // Only an active connection is cleared, so a repeated disconnect neither logs nor
                // reconnects twice.
                if (analyticsHost.d != null) {
                    analyticsHost.d = null;
                    analyticsHost.zzj().n.c(componentName, "Disconnected from device MeasurementService");
                    analyticsHost.I();
                    // U() runs after d is cleared, so it sees no connection.
                    analyticsHost.U();
                }
                return;
            }
            case 19: {
                w3_2 analyticsGuard2 = (w3_2) this.payload;
                analyticsGuard2.S();
                Runnable runnable = (Runnable) this.owner;
                analyticsGuard2.d().I();
                // Runnables are queued in order on the list and U() is asked to run them.
                if (analyticsGuard2.p == null) {
                    // The list is created on first use and kept for later runnables.
                    analyticsGuard2.p = new ArrayList<>();
                }
                analyticsGuard2.p.add(runnable);
                analyticsGuard2.U();
                return;
            }
            case 20:
                executeCallable();
                return;
            case 21:
                deliverContinuation();
                return;
            case 22:
                setTaskResult();
                return;
            case 23:
                setTaskException();
                return;
            case 24:
                setTaskResultValue();
                return;
            case 25:
                runContinuationChain();
                return;
            case 27:
                notifyListeners();
                return;
            default:
                // Every kind without a case goes here, with owner cast to WorkProcessor and
                // payload to WorkItem.
                i8.WorkProcessor.process((i8.WorkProcessor) this.owner, (b5.WorkItem) this.payload);
                return;
        }
    }

    /**
     * Only kinds 0 and 6 describe themselves; every other kind uses Object's default.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                // Builds a helper named after this class and adds the trigger callback as its one
                // value.
                m5.g_2 toStringHelper = new m5.g_2(TaskRunner.class.getSimpleName(), 5);
                k2_2 triggerCallback = (k2_2) this.owner;
                n4_2 valueHolder = new n4_2();
                ((n4_2) toStringHelper.u_3).s = valueHolder;
                toStringHelper.u_3 = valueHolder;
                valueHolder.c = triggerCallback;
                return toStringHelper.toString();
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            default:
                // Object's default of class name and hash code.
                return super.toString();
            case 6:
                Runnable runnable = (Runnable) this.payload;
                // While a task is running, payload holds it; otherwise the executor state is
                // shown.
                if (runnable != null) {
                    // Shows the running task's own toString between the braces.
                    return "SequentialExecutorWorker{running=" + runnable + "}";
                }
                // For example, an idle worker prints SequentialExecutorWorker{state=IDLE}.
                return "SequentialExecutorWorker{state=" + ((d8.m_2) this.owner).t + "}";
        }
    }

    /**
     * Used for most kinds; for example, kind 16 takes a consent as payload and the service as
     * owner.
     */
    public TaskRunner(int kind, Object payload, Object owner) {
        this.kind = kind;
        // Positional order is kind, payload, owner; the four-argument form takes owner before
        // payload, so swapping constructors without swapping arguments silently exchanges the two
        // fields.
        this.payload = payload;
        this.owner = owner;
    }


    public TaskRunner(a1_2 owner, j0 payload, a1_2 marker) {
        this.kind = 8;
        // Always kind 8; the third argument is never read and only keeps this signature distinct
        // from the other constructors.
        this.payload = payload;
        this.owner = owner;
    }

    public TaskRunner(d8.m_2 owner) {
        // Always kind 6; payload starts null and is filled by drainQueue with the runnable
        // currently being executed.
        this.kind = 6;
        this.owner = owner;
    }

}
