/*
 * Looks up the advertising id and its limit-ad-tracking flag per key and keeps each result in
 * advertisingIdMap, with an expiry measured on the elapsed-realtime clock. It can also return an
 * uppercase hex digest of that id. getAdvertisingIdInfo is the path that fills the map, and
 * getHashedAdvertisingId calls it when asked to hash the real id. The constructor also builds five
 * LongPref values, each under its own preference key with a default of 0.
 */
package app.measurement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Pair;

import adid.AdIdClient;
import adinfo.AdIdInfo;
import com.google.android.gms.common.util.Clock;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;

public final class AdvertisingIdCache extends app.measurement.LifecycleComponent
{
    /**
     * Maps each key passed to getAdvertisingIdInfo to its latest AdIdEntry. It is a plain HashMap
     * with no locking of its own.
     */
    public final HashMap advertisingIdMap;
    public final LongPref backoff;
    public final LongPref lastDeleteStale;
    public final LongPref lastUpload;
    public final LongPref lastUploadAttempt;
    public final LongPref midnightOffset;

    public AdvertisingIdCache(final AnalyticsGuard analyticsGuard)
    {
        super(analyticsGuard);
        this.advertisingIdMap = new HashMap();
        this.lastDeleteStale = new LongPref(this.G(), "last_delete_stale", 0L);
        this.backoff = new LongPref(this.G(), "backoff", 0L);
        this.lastUpload = new LongPref(this.G(), "last_upload", 0L);
        this.lastUploadAttempt = new LongPref(this.G(), "last_upload_attempt", 0L);
        this.midnightOffset = new LongPref(this.G(), "midnight_offset", 0L);
    }

    /**
     * When b is false, the lookup is skipped and a fixed placeholder id is hashed instead. Returns
     * null if HashUtils supplies no digest. BigInteger(1, ...) reads the digest as a non-negative
     * number, and %032X left-pads it with zeros, so a digest that starts with a zero byte still
     * keeps its leading zeros up to 32 digits.
     */
    public final String getHashedAdvertisingId(final String s, final boolean b)
    {
        super.I();
        String adId;
        if (b)
        {
            adId = (String)this.getAdvertisingIdInfo(s).first;
        }
        else
        {
            adId = "00000000-0000-0000-0000-000000000000";
        }
        final MessageDigest messageDigest = HashUtils.getMessageDigest();
        if (messageDigest == null)
        {
            return null;
        }
        // getBytes uses the platform default charset.
        return String.format(Locale.US, "%032X", new Object[] { new BigInteger(1, messageDigest.digest(adId.getBytes())) });
    }

    @Override
    public final boolean onInitialize()
    {
        return false;
    }

    /**
     * Returns a Pair of the id string and a Boolean flag. A cached entry is returned until its
     * expiry; after that the client is asked again and the new entry replaces the old one.
     * Example: with a 60000 ms cache duration, a fetch at elapsed time 1000 stays valid until
     * 61000.
     */
    public final Pair getAdvertisingIdInfo(final String s)
    {
        super.I();
        final AppComponents appComponents = (AppComponents)this.a_3;
        final Clock clock = appComponents.clock;
        final Context context = appComponents.context;
        final FlagValues flagValues = appComponents.flagValues;
        clock.getClass();
        // Elapsed realtime counts from boot and ignores wall-clock changes, so changing the clock
        // neither extends nor cuts short an entry. The clock.getClass() call only throws a
        // NullPointerException if the clock is missing.
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        final AdIdEntry cached = (AdIdEntry)this.advertisingIdMap.get(s);
        if (cached != null && elapsedRealtime < cached.expiresAt)
        {
            return new Pair((Object)cached.adId, (Object)cached.limitAdTracking);
        }
        flagValues.getClass();
        final long cacheDuration = flagValues.getLong(s, FeatureFlags.adIdCacheDuration);
        // The expiry is fixed from the time before the fetch, so time spent in the client call
        // counts against the cache duration.
        final long expiresAt = elapsedRealtime + cacheDuration;
        AdIdEntry adIdEntry;
        try
        {
            // A positive window lets a stale entry outlive its expiry when the client throws
            // NameNotFoundException.
            final long retryWindow = flagValues.getLong(s, FeatureFlags.adIdFailureDuration);
            AdIdInfo info;
            if (retryWindow > 0L)
            {
                try
                {
                    // Never runs; lets the catch below compile, since the client call may throw it undeclared.
                    if (false)
                    {
                        throw (PackageManager.NameNotFoundException)null;
                    }
                    info = AdIdClient.getInfo(context);
                }
                catch (final PackageManager.NameNotFoundException ex)
                {
                    // Example: an entry expiring at 10000 with a 5000 window is still returned on
                    // a failure at 12000, but not at 16000, where info becomes null.
                    if (cached != null && elapsedRealtime < cached.expiresAt + retryWindow)
                    {
                        return new Pair((Object)cached.adId, (Object)cached.limitAdTracking);
                    }
                    info = null;
                }
            }
            else
            {
                info = AdIdClient.getInfo(context);
            }
            if (info == null)
            {
                // A null result returns the placeholder pair without touching the map, so the next
                // call asks the client again.
                return new Pair((Object)"00000000-0000-0000-0000-000000000000", (Object)Boolean.FALSE);
            }
            final String id = info.id;
            if (id != null)
            {
                adIdEntry = new AdIdEntry(expiresAt, id, info.limitAdTracking);
            }
            else
            {
                // A missing id is stored as an empty string, which keeps the cached id non-null.
                adIdEntry = new AdIdEntry(expiresAt, "", info.limitAdTracking);
            }
        }
        catch (final Exception ex2) {
            this.zzj().verbose.logValue(ex2, "Unable to get advertising id");
            // Any other failure is cached as an empty id with the flag false for the full cache
            // duration, so the failing call is not repeated until that entry expires.
            adIdEntry = new AdIdEntry(expiresAt, "", false);
        }
        this.advertisingIdMap.put(s, adIdEntry);
        return new Pair((Object)adIdEntry.adId, (Object)adIdEntry.limitAdTracking);
    }
}
