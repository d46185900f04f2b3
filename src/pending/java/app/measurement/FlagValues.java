/*
 * Resolves configuration values from three sources: per-id flag strings read through flagReader,
 * boolean meta-data from this app's manifest, and Android system properties read by reflection.
 * The typed getters share one rule. A null id, a missing or empty raw value, or a parse failure
 * all fall back to what the FlagKey returns from get(null), while a parsed value is passed through
 * get. Meta-data is fetched from the PackageManager on each lookup, except for the lite-mode flag,
 * which isLiteMode keeps in cachedFlag after the first read.
 */
package app.measurement;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;
import com.google.android.gms.common.wrappers.Wrappers;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.internal.measurement.v8_2;

import java.lang.reflect.InvocationTargetException;

public final class FlagValues extends androidx.media3.common.f
{
    /**
     * isLiteMode sets this on its first call from the app_measurement_lite meta-data, using FALSE
     * if the key is absent.
     */
    public Boolean cachedFlag;
    public String cachedString;
    public FlagSource flagReader;
    public Boolean liteModeFlag;

    public FlagValues(final AppComponents appComponents)
    {
        super(appComponents);
    }

    public static long getDefaultLong()
    {
        return (Long)FeatureFlags.defaultLongFlag.get(null);
    }

    /**
     * Example: a raw value of 2.5 gives flagKey.get(2.5), while abc or an empty string gives
     * flagKey.get(null).
     */
    public final double getDouble(final String s, final FlagKey flagKey)
    {
        if (s == null)
        {
            return (Double)flagKey.get(null);
        }
        final String value = flagReader.getValue(s, flagKey.name);
        if (TextUtils.isEmpty(value))
        {
            return (Double)flagKey.get(null);
        }
        try
        {
            return (Double)flagKey.get(Double.parseDouble(value));
        }
        catch (final NumberFormatException ex)
        {
            return (Double)flagKey.get(null);
        }
    }

    /**
     * Returns 100 when eventBatchLimitEnabled is off; that flag is read with a null id, so
     * get(null) alone decides it. When it is on, b true clamps the per-id eventBatchLimitMax into
     * 100..500 and b false gives 500. Example: 50 becomes 100, 800 becomes 500, and 250 stays 250.
     */
    public final int getEventBatchLimit(final String s, final boolean b)
    {
        v8_2.s.get();
        if (((AppComponents)this.a_3).flagValues.getBooleanValue(null, FeatureFlags.eventBatchLimitEnabled))
        {
            if (b)
            {
                return Math.max(Math.min(getInt(s, FeatureFlags.eventBatchLimitMax), 500), 100);
            }
            return 500;
        }
        return 100;
    }

    /**
     * Calls SystemProperties.get(s, "") by reflection. Each listed reflection failure is logged
     * and yields an empty string. A null return fails checkNotNull with an exception that is not
     * caught here.
     */
    public final String getSystemProperty(final String s)
    {
        String result = "";
        String value;
        try
        {
            final Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
            Preconditions.checkNotNull(value = (String)propertiesClass.getMethod("get", String.class, String.class).invoke((Object)null, s, ""));
        }
        catch (final ClassNotFoundException exception)
        {
            zzj().error.logValue(exception, "Could not find SystemProperties class");
            return result;
        }
        catch (final NoSuchMethodException exception)
        {
            zzj().error.logValue(exception, "Could not find SystemProperties.get() method");
            return result;
        }
        catch (final IllegalAccessException exception)
        {
            zzj().error.logValue(exception, "Could not access SystemProperties.get()");
            return result;
        }
        catch (final InvocationTargetException exception)
        {
            zzj().error.logValue(exception, "SystemProperties.get() threw an exception");
            return result;
        }
        result = value;
        return result;
    }

    /**
     * Passes a null id, so the result is always key.get(null) and flagReader is not consulted.
     */
    public final boolean getBooleanValue(final FlagKey key)
    {
        return getBooleanValue(null, key);
    }

    /**
     * Values outside the int range make parseInt throw, so they also fall back to get(null).
     */
    public final int getInt(final String s, final FlagKey flagKey)
    {
        if (s == null)
        {
            return (Integer)flagKey.get(null);
        }
        final String value = flagReader.getValue(s, flagKey.name);
        if (TextUtils.isEmpty(value))
        {
            return (Integer)flagKey.get(null);
        }
        try
        {
            return (Integer)flagKey.get(Integer.parseInt(value));
        }
        catch (final NumberFormatException ex)
        {
            return (Integer)flagKey.get(null);
        }
    }

    public final long getLong(final String s, final FlagKey flagKey)
    {
        if (s == null)
        {
            return (Long)flagKey.get(null);
        }
        final String value = flagReader.getValue(s, flagKey.name);
        if (TextUtils.isEmpty(value))
        {
            return (Long)flagKey.get(null);
        }
        try
        {
            return (Long)flagKey.get(Long.parseLong(value));
        }
        catch (final NumberFormatException ex)
        {
            return (Long)flagKey.get(null);
        }
    }

    /**
     * Unlike the numeric getters, there is no empty check: whatever flagReader returns goes
     * straight into get.
     */
    public final String getString(final String s, final FlagKey flagKey)
    {
        if (s == null)
        {
            return (String)flagKey.get(null);
        }
        return (String)flagKey.get(flagReader.getValue(s, flagKey.name));
    }

    /**
     * Returns null both when the bundle cannot be loaded and when the key is absent, so callers
     * can tell an unset key from false. An empty key fails checkNotEmpty.
     */
    public final Boolean getMetadataBoolean(final String key)
    {
        Preconditions.checkNotEmpty(key);
        final BaseBundle metadataBundle = getMetadataBundle();
        if (metadataBundle == null)
        {
            zzj().error.log("Failed to load metadata: Metadata bundle is null");
            return null;
        }
        if (!metadataBundle.containsKey(key))
        {
            return null;
        }
        return metadataBundle.getBoolean(key);
    }

    public final boolean getBooleanValue(final String s, final FlagKey key)
    {
        if (s == null)
        {
            return (Boolean)key.get(null);
        }
        final String value = flagReader.getValue(s, key.name);
        if (TextUtils.isEmpty(value))
        {
            return (Boolean)key.get(null);
        }
        // Only the exact string 1 counts as true; true, yes or 2 all give get(false).
        return (Boolean)key.get("1".equals(value));
    }

    public final boolean isEventSamplingEnabled(final String s)
    {
        // Reads the raw value with no FlagKey fallback, so a missing value means false.
        return "1".equals(flagReader.getValue(s, "measurement.event_sampling_enabled"));
    }

    public final boolean isAutoScreenReportingEnabled()
    {
        final Boolean reportingEnabled = this.getMetadataBoolean("google_analytics_automatic_screen_reporting_enabled");
        // Absent meta-data counts as enabled; only an explicit false turns this off.
        return reportingEnabled == null || reportingEnabled.booleanValue();
    }

    public final boolean isLiteMode()
    {
        // A failed or absent meta-data read is stored as FALSE and not retried.
        if (this.cachedFlag == null && (this.cachedFlag = this.getMetadataBoolean("app_measurement_lite")) == null)
        {
            this.cachedFlag = Boolean.FALSE;
        }
        // The enabled check is not cached, so it is evaluated again on every call.
        return this.cachedFlag || !((AppComponents)this.a_3).enabled;
    }

    /**
     * Returns null after logging when there is no PackageManager or no ApplicationInfo, or when
     * the package name is not found.
     */
    public final Bundle getMetadataBundle()
    {
        final AppComponents appComponents = (AppComponents)this.a_3;
        try
        {
            if (appComponents.context.getPackageManager() == null)
            {
                zzj().error.log("Failed to load metadata: PackageManager is null");
                return null;
            }
            final PackageManagerWrapper helper = Wrappers.packageManager(appComponents.context);
            final String packageName = appComponents.context.getPackageName();
            final ApplicationInfo applicationInfo = helper.getApplicationInfo(packageName, 128);
            if (applicationInfo == null)
            {
                zzj().error.log("Failed to load metadata: ApplicationInfo is null");
                return null;
            }
            // metaData is null when the manifest declares none; getMetadataBoolean then logs the
            // bundle as null.
            return applicationInfo.metaData;
        }
        catch (final PackageManager.NameNotFoundException ex)
        {
            zzj().error.logValue(ex, "Failed to load metadata: Package name not found");
            return null;
        }
    }
}
