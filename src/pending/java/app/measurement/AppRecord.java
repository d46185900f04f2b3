/*
 * Holds one app's identifiers, timestamps, counters and flags as mutable state that is meant to be
 * touched only on the AppExecutor worker thread. Every method first reads context.executor, passes
 * it to AppComponents.checkInitialized and then calls checkWorkerThread, so the constructor and
 * all accessors throw when used off that thread. Setters compare the incoming value with the
 * stored one and OR the result into dirty, so dirty records whether any field changed since the
 * record was built. Nothing in the class clears dirty. Writing a public field directly skips both
 * the thread check and dirty tracking.
 */
package app.measurement;

import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Per-app record of identifiers, flags and counters.
 *
 * Every accessor asserts that it runs on the {@link AppExecutor} worker thread. Setters raise the
 * {@code dirty} mark only when the stored value actually changes.
 */
public final class AppRecord {
    /**
     * Source of the executor used by every thread guard and of the logger used when the batch
     * index overflows; each method re-reads context.executor rather than caching it.
     */
    public final AppComponents context;
    public final String packageName;

    /**
     * Raised with |= so that a later write of an unchanged value cannot hide an earlier real
     * change; incrementBatchIndex sets it outright.
     */
    public boolean dirty;
    public boolean measurementEnabled;
    public boolean offlineMode;
    public int retryCount;

    public long firstVisitTime;
    public long lastLoginTime;
    public String firebaseInstanceId;
    public long lastBundleTime;
    public long lastEventTime;
    public long lastPageTime;
    public String appVersion;
    public String admobAppId;
    public long eventCount;
    public boolean analyticsStorageEnabled;
    /**
     * Either null or an ArrayList owned by this record, copied in setParameters so the caller's
     * list is never kept.
     */
    public ArrayList<String> parameters;
    public Boolean consent;
    public String installerPackage;
    public String pendingAppName;
    public long sessionId;
    public String gmpAppId;
    public long creationTime;
    public long batchIndex;
    public long sessionCount;
    public String appInstanceId;
    public String firebaseInstanceIdToken;
    public long appOpenCount;
    public boolean adsEnabled;
    public long installTime;
    public long lastSeenTime;
    public long lastTrackTime;
    public long trialEndTime;
    public long pageViewCount;
    public String advertisingId;
    public long screenViewCount;
    public long userId;
    public String secondaryId;

    /**
     * Arguments are validated before any field is assigned, so a null context or a null or empty
     * package name throws before the thread check runs; the record itself must also be created on
     * the worker thread.
     */
    public AppRecord(AppComponents context, String packageName) {
        super();
        Preconditions.checkNotNull(context);
        Preconditions.checkNotEmpty(packageName);
        this.context = context;
        this.packageName = packageName;
        AppExecutor executor = context.executor;
        // The same fetch, checkInitialized and checkWorkerThread sequence opens every method
        // below, and it runs before any field is read or written.
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
    }

    public final void setFirstVisitTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        // Example: with firstVisitTime 5, setFirstVisitTime(5) ORs in false and leaves dirty as it
        // was, while setFirstVisitTime(6) ORs in true; every long, int and boolean setter follows
        // this pattern.
        dirty |= this.firstVisitTime != timestamp;
        this.firstVisitTime = timestamp;
    }

    public final void setSessionId(long sessionId) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.sessionId != sessionId;
        this.sessionId = sessionId;
    }

    public final void setLastBundleTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.lastBundleTime != timestamp;
        this.lastBundleTime = timestamp;
    }

    public final long getSessionId() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return sessionId;
    }

    public final void setTrialEndTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.trialEndTime != timestamp;
        this.trialEndTime = timestamp;
    }

    public final void setLastEventTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.lastEventTime != timestamp;
        this.lastEventTime = timestamp;
    }

    public final void setBatchIndex(long batchIndex) {
        // The range check comes before the thread guard, so a negative value throws
        // IllegalArgumentException even when called on the wrong thread; zero is accepted.
        Preconditions.checkArgument(batchIndex >= 0L);
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.batchIndex != batchIndex;
        this.batchIndex = batchIndex;
    }

    public final void setLastLoginTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.lastLoginTime != timestamp;
        this.lastLoginTime = timestamp;
    }

    public final void setInstallTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.installTime != timestamp;
        this.installTime = timestamp;
    }

    public final void setLastTrackTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.lastTrackTime != timestamp;
        this.lastTrackTime = timestamp;
    }

    public final Boolean getConsent() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return consent;
    }

    public final String getAppVersion() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return appVersion;
    }

    /** Returns the pending app name and clears it. */
    public final String consumePendingAppName() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        // The name is read before it is cleared, so the caller gets the old value; clearing goes
        // through setPendingAppName, which raises dirty only if the old value was non-null.
        String name = pendingAppName;
        setPendingAppName(null);
        return name;
    }

    public final String getPackageName() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return packageName;
    }

    public final String getGmpAppId() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return gmpAppId;
    }

    public final void setLastSeenTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.lastSeenTime != timestamp;
        this.lastSeenTime = timestamp;
    }

    /** Stores the app version; an empty value is stored as null. */
    public final void setAppVersion(String appVersion) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        // Empty is turned into null before the comparison, so with a stored null,
        // setAppVersion("") leaves dirty unchanged. setAdmobAppId does the same, but the other
        // String setters compare the raw value, so "" against a stored null does raise dirty
        // there.
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = null;
        }
        dirty |= !Objects.equals(this.appVersion, appVersion);
        this.appVersion = appVersion;
    }

    /** Stores a copy of the given parameters. */
    public final void setParameters(List<String> parameters) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        // Objects.equals falls through to List.equals, which compares elements in order, so a
        // different list type holding the same strings counts as unchanged and the existing copy
        // is kept; null against null is also unchanged.
        if (!Objects.equals(this.parameters, parameters)) {
            this.dirty = true;
            // Copying means that later changes to the caller's list cannot alter the stored
            // parameters without going through this setter and raising dirty.
            this.parameters = parameters != null ? new ArrayList<>(parameters) : null;
        }
    }

    public final String getInstallerPackage() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return installerPackage;
    }

    public final String getFirebaseInstanceId() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return firebaseInstanceId;
    }

    public final String getAdmobAppId() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return admobAppId;
    }

    /** Increments the batch index, wrapping to 0 once it exceeds the int range. */
    public final void incrementBatchIndex() {
        AppComponents context = this.context;
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        // The sum is computed in long, so it cannot overflow here. Example: at 2147483647 the sum
        // is 2147483648, which exceeds 0x7fffffff, so a warning is logged and the index restarts
        // at 0; at 5 it simply becomes 6.
        long batchIndex = this.batchIndex + 1;
        if (batchIndex > 0x7fffffffL) {
            AppLogger logger = context.logger;
            AppComponents.checkInitialized(logger);
            logger.warnLogger.log(AppLogger.sensitive(packageName),
                    "Bundle index overflow. appId");
            batchIndex = 0;
        }
        // Dirty is raised without a comparison because, for any non-negative previous value, the
        // new value always differs: either it grew by one or it wrapped from at least 2147483647
        // down to 0.
        dirty = true;
        this.batchIndex = batchIndex;
    }

    public final boolean isMeasurementEnabled() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return measurementEnabled;
    }

    public final boolean isAdsEnabled() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return adsEnabled;
    }

    public final void setCreationTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.creationTime != timestamp;
        this.creationTime = timestamp;
    }

    public final void setGmpAppId(String gmpAppId) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        // The identifiers set from here on are compared and stored as given, with no empty-to-null
        // step, so null and "" count as different values.
        dirty |= !Objects.equals(this.gmpAppId, gmpAppId);
        this.gmpAppId = gmpAppId;
    }

    public final void setAnalyticsStorageEnabled(boolean enabled) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.analyticsStorageEnabled != enabled;
        this.analyticsStorageEnabled = enabled;
    }

    public final long getLastSeenTime() {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        return lastSeenTime;
    }

    public final void setAppOpenCount(long appOpenCount) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.appOpenCount != appOpenCount;
        this.appOpenCount = appOpenCount;
    }

    public final void setAdvertisingId(String advertisingId) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= !Objects.equals(this.advertisingId, advertisingId);
        this.advertisingId = advertisingId;
    }

    public final void setPageViewCount(long pageViewCount) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.pageViewCount != pageViewCount;
        this.pageViewCount = pageViewCount;
    }

    public final void setInstallerPackage(String installerPackage) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= !Objects.equals(this.installerPackage, installerPackage);
        this.installerPackage = installerPackage;
    }

    public final void setScreenViewCount(long screenViewCount) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.screenViewCount != screenViewCount;
        this.screenViewCount = screenViewCount;
    }

    public final void setFirebaseInstanceId(String instanceId) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= !Objects.equals(this.firebaseInstanceId, instanceId);
        this.firebaseInstanceId = instanceId;
    }

    public final void setLastPageTime(long timestamp) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.lastPageTime != timestamp;
        this.lastPageTime = timestamp;
    }

    /** Stores the AdMob app id; an empty value is stored as null. */
    public final void setAdmobAppId(String admobAppId) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        if (TextUtils.isEmpty(admobAppId)) {
            admobAppId = null;
        }
        dirty |= !Objects.equals(this.admobAppId, admobAppId);
        this.admobAppId = admobAppId;
    }

    public final void setEventCount(long eventCount) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.eventCount != eventCount;
        this.eventCount = eventCount;
    }

    /**
     * Also used by consumePendingAppName to clear the field, so clearing counts as a change
     * whenever a name was present.
     */
    public final void setPendingAppName(String appName) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= !Objects.equals(this.pendingAppName, appName);
        this.pendingAppName = appName;
    }

    public final void setSessionCount(long sessionCount) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.sessionCount != sessionCount;
        this.sessionCount = sessionCount;
    }

    public final void setFirebaseInstanceIdToken(String token) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= !Objects.equals(this.firebaseInstanceIdToken, token);
        this.firebaseInstanceIdToken = token;
    }

    public final void setUserId(long userId) {
        AppExecutor executor = context.executor;
        AppComponents.checkInitialized(executor);
        executor.checkWorkerThread();
        dirty |= this.userId != userId;
        this.userId = userId;
    }
}
