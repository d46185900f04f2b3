/*
 * Runs one of six deferred jobs, chosen by taskId, and casts owner and argument to the types that
 * case expects, so the id and the constructor arguments must agree or a ClassCastException
 * follows. Cases 0 to 2 read measurement state: a consent bundle for an app, stored app data, and
 * the app instance id, which is gated on analytics-storage consent. Case 3 acts on a crash-report
 * send decision. Case 4 hands a session id to ReportController.handleSession, and any other id
 * runs SessionReporter.process.
 */
package app.measurement;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.measurement.n4_2;
import com.google.android.gms.internal.measurement.x7_2;

import com.google.android.gms.common.internal.Preconditions;
import app.storage.DataCollectionGate;
import crash.ReportController;
import crash.SessionReporter;
import reports.ComponentContainer;
import reports.ReportStore;
import support.FragmentMapBinding;
import tasks.CrashCallback;
import tasks.UploadTask;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class ConsentTask implements Callable {

    public final int taskId;
    public final Object owner;
    public final Object argument;

    public ConsentTask(int i, Object obj, Object obj2) {
        this.taskId = i;
        this.argument = obj2;
        this.owner = obj;
    }

    @Override
    public final Object call() {
        switch (taskId) {
            case 0:
                EventSink eventSink = (EventSink) this.owner;
                AnalyticsGuard analyticsGuard = eventSink.guard;
                // Initialization, the thread check and the pending flush all run before any store
                // is read, so the reads below happen on a ready guard.
                analyticsGuard.ensureInitialized();

                BundleResult2 bundleResult2 = null;

                EventParams eventParams = (EventParams) argument;
                String str = eventParams.appInstanceId;

                TaskRunner taskRunner = analyticsGuard.getTaskRunner();
                taskRunner.checkThread();
                analyticsGuard.flushPending();
                x7_2.a();
                ConfigStore configStore = analyticsGuard.configStore;
                AnalyticsGuard.requireNonNull(configStore);
                // Ad personalization starts as denied; only the checks below clear it, and only
                // when the app is not restricted.
                boolean personalizationDenied = true;
                // An app with no config record yields a result that wraps a null bundle, not an
                // empty one.
                if (configStore.getRecord(str) == null) {
                    bundleResult2 = new BundleResult2(null);
                } else {
                    Bundle bundle = new Bundle();
                    ConsentSettings consentSettings = analyticsGuard.getConsentSettings(str);
                    Bundle bundle2 = new Bundle();
                    for (Map.Entry entry : (Set<Map.Entry>) consentSettings.settings.entrySet()) {
                        Boolean bool = (Boolean) entry.getValue();
                        if (bool != null) {
                            // Stored settings are written first, as "granted" or "denied" for each
                            // consent type; types whose value is null are left out.
                            bundle2.putString(((ConsentType) entry.getKey()).bundleKey, true != bool.booleanValue() ? "denied" : "granted");
                        }
                    }
                    bundle.putAll(bundle2);
                    ConsentSettings defaultConsent = analyticsGuard.getDefaultConsent(str);
                    ConsentOptions consentOptions = new ConsentOptions(0, (byte) 0);
                    // The default and stored settings are resolved with fresh options. Their
                    // entries are merged after the stored ones, so for a key present in both, the
                    // resolved value wins.
                    ConsentResult consentResult = analyticsGuard.resolveConsent(str, defaultConsent, consentSettings, consentOptions);
                    Bundle bundle3 = new Bundle();
                    for (Map.Entry entry2 : (Set<Map.Entry>) consentResult.consents.entrySet()) {
                        Boolean bool2 = (Boolean) entry2.getValue();
                        if (bool2 != null) {
                            bundle3.putString(((ConsentType) entry2.getKey()).bundleKey, bool2.booleanValue() ? "granted" : "denied");
                        }
                    }
                    Boolean dmaRegion = consentResult.dmaRegion;
                    if (dmaRegion != null) {
                        // The DMA region flag and the consent display string are added only when
                        // the resolution supplies them; the region is written as "true" or
                        // "false".
                        bundle3.putString("is_dma_region", dmaRegion.toString());
                    }
                    String cpsDisplay = consentResult.cpsDisplayString;
                    if (cpsDisplay != null) {
                        bundle3.putString("cps_display_str", cpsDisplay);
                    }
                    bundle.putAll(bundle3);
                    SettingsStore settingsStore = analyticsGuard.settingsStore;
                    AnalyticsGuard.requireNonNull(settingsStore);
                    boolean isRestricted = settingsStore.isRestricted(str);
                    if (!isRestricted) {
                        DatabaseHelper databaseHelper = analyticsGuard.databaseHelper;
                        AnalyticsGuard.requireNonNull(databaseHelper);
                        // A stored "_npa" attribute decides the result: only a Long equal to 1
                        // means denied, and any other value grants, so a stored 0L gives
                        // "ad_personalization" as "granted". Without the attribute, a recorded
                        // AD_PERSONALIZATION consent status grants it; otherwise it stays denied.
                        UserAttribute npaAttribute = databaseHelper.getUserAttribute(str, "_npa");
                        if (npaAttribute != null) {
                            personalizationDenied = npaAttribute.value.equals(1L);
                        } else if (configStore.hasConsentStatus(str, ConsentType.AD_PERSONALIZATION)) {
                            personalizationDenied = false;
                        }
                    }
                    bundle.putString("ad_personalization", !personalizationDenied ? "granted" : "denied");
                    bundleResult2 = new BundleResult2(bundle);
                }
                return bundleResult2;
            case 1:
                EventSink eventSink2 = (EventSink) this.owner;
                AnalyticsGuard analyticsGuard2 = eventSink2.guard;
                analyticsGuard2.ensureInitialized();
                DatabaseHelper databaseHelper2 = analyticsGuard2.databaseHelper;
                AnalyticsGuard.requireNonNull(databaseHelper2);
                // Returns whatever the database query gives for the app id passed as the argument,
                // once the guard is initialized.
                return databaseHelper2.queryAppData((String) argument);
            case 2:

                AnalyticsGuard analyticsGuard3 = (AnalyticsGuard) owner;
                EventParams eventParams1 = (EventParams) argument;
                String appInstanceId = eventParams1.appInstanceId;

                // Preconditions.checkNotEmpty throws IllegalArgumentException for a null or empty
                // id, so no settings are looked up without one.
                Preconditions.checkNotEmpty(appInstanceId);
                ConsentSettings consentSettings1 = analyticsGuard3.getConsentSettings(appInstanceId);
                ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;
                String instanceId;
                // Analytics storage must be granted both by the app's stored settings and by the
                // settings that forSource builds from 100 and the event origin. If either denies
                // it, the caller gets null instead of an id.
                if (consentSettings1.isGranted(analyticsStorage) && ConsentSettings.forSource(100, eventParams1.origin).isGranted(analyticsStorage)) {

                    instanceId = analyticsGuard3.getEventComponent(eventParams1).getAppInstanceId();

                } else {
                    analyticsGuard3.getLogger().info.log("Analytics storage consent denied. Returning null app instance id");
                    instanceId = null;
                }
                return instanceId;
            case 3:
                MultiRoleHolder uploadRequest = (MultiRoleHolder) owner;
                ReportController controller = (ReportController) uploadRequest.secondary;
                Boolean enabled = (Boolean) argument;
                UploadTask result;
                // A false decision deletes the crash files in the root directory and every file in
                // the store's three report directories. It then completes unsentReportsHandled
                // with null and returns the task built from null.
                if (!enabled) {
                    Log.isLoggable("FirebaseCrashlytics", 2);
                    for (File file : (List<File>) ComponentContainer.asList(((File) controller.rootDir.value).listFiles(ReportController.CRASH_FILE_FILTER))) {
                        file.delete();
                    }
                    ComponentContainer layout = ((ReportStore) controller.reportStoreHolder.value).fileLayout;
                    ReportStore.deleteFiles(ComponentContainer.asList(((File) layout.primaryDir).listFiles()));
                    ReportStore.deleteFiles(ComponentContainer.asList(((File) layout.secondaryDir).listFiles()));
                    ReportStore.deleteFiles(ComponentContainer.asList(((File) layout.tertiaryDir).listFiles()));
                    controller.unsentReportsHandled.complete(null);
                    result = io.sentry.config.a_2.A(null);
                } else {
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    boolean booleanValue = enabled;
                    DataCollectionGate gate = controller.dataCollectionGate;
                    if (!booleanValue) {
                        gate.getClass();
                        throw new IllegalStateException("An invalid data collection token was used.");
                    }
                    ((CrashCallback) gate.tokenSource).complete(null);
                    Executor executor = (Executor) controller.executorHolder.value;
                    result = ((UploadTask) uploadRequest.primary).continueOn(executor, new n4_2(this, executor, false));
                }
                return result;
            case 4:
                // Passes Boolean.FALSE to handleSession along with the session id from the
                // argument; the callable itself returns null.
                ReportController.handleSession((ReportController) this.owner, (String) this.argument, Boolean.FALSE);
                return null;
            default:
                SessionReporter sessionReporter = (SessionReporter) this.owner;
                FragmentMapBinding fragmentMapBinding = (FragmentMapBinding) this.argument;
                return SessionReporter.process(sessionReporter, fragmentMapBinding);
        }
    }

}
