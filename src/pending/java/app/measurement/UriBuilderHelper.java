/*
 * Builds the upload endpoint for an app id. buildAppUri assembles the scheme, authority and path
 * from per-app flag values, and buildDefaultUri rewrites the UPLOAD_URL flag value. Both put the
 * app's configured prefix in front of the authority when one exists. getSgtmRequest returns a
 * MultiRoleHolder holding either that default URL or, when the sgtm flag is on and the app's
 * record and config supply an upload URL, that URL together with an optional server-info header
 * map.
 */
package app.measurement;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.fa_2;
import com.google.android.gms.internal.measurement.q2_2;

import java.util.HashMap;

public final class UriBuilderHelper extends ComponentHelper {

    public UriBuilderHelper(AnalyticsGuard analyticsGuard) {
        super(analyticsGuard);
    }

    public final Uri.Builder buildAppUri(String str) {
        String authority;
        Uri.Builder builder = new Uri.Builder();
        ConfigStore configStore = getConfigStore();
        // The store is loaded and the id validated before appPrefixes is read, so the prefix
        // lookup sees loaded data.
        configStore.ensureLoaded();
        configStore.validateAppId(str);
        String prefix = (String) configStore.appPrefixes.getOrDefault(str, null);
        AppComponents appComponents = (AppComponents) this.a_3;
        FlagValues flagValues =  appComponents.flagValues;
        builder.scheme(flagValues.getString(str, FeatureFlags.UPLOAD_SCHEME));
        if (!TextUtils.isEmpty(prefix)) {
            // A prefix "p" and an authority flag value "x.y" give the authority "p.x.y"; an empty
            // or absent prefix uses the flag value alone.
            authority = prefix + "." + flagValues.getString(str, FeatureFlags.UPLOAD_AUTHORITY);
        } else {
            authority = flagValues.getString(str, FeatureFlags.UPLOAD_AUTHORITY);
        }
        builder.authority(authority);
        builder.path(flagValues.getString(str, FeatureFlags.UPLOAD_PATH));
        return builder;
    }

    public final MultiRoleHolder getSgtmRequest(String str) {
        MultiRoleHolder multiRoleHolder = null;
        fa_2.s.get();
        FlagValues flagValues = ((AppComponents) this.a_3).flagValues;
        FlagKey flagKey = FeatureFlags.SGTM_FEATURE;
        // Every route that cannot use a configured upload URL falls back to the default URL: flag
        // off, no app record, ads not enabled, a missing or unusable config, or an empty URL.
        if (!flagValues.getBoolean(null, flagKey)) {
            return new MultiRoleHolder(buildDefaultUri(str), 11);
        }
        getLogger().info.log("sgtm feature flag enabled.");
        AppRecord appRecord = getDbStore().getAppRecord(str);
        if (appRecord == null) {
            return new MultiRoleHolder(buildDefaultUri(str), 11);
        }
        if (appRecord.isAdsEnabled()) {
            getLogger().info.log("sgtm upload enabled in manifest.");
            q2_2 config = getConfigStore().getAppConfig(appRecord.getPackageName());
            if (config != null && config.H()) {
                String uploadUrl = config.x().q();
                if (!TextUtils.isEmpty(uploadUrl)) {
                    String serverInfo = config.x().p();
                    // Logs the upload URL with "Y" when server info is empty and "N" when it is
                    // present.
                    getLogger().info.logWithArgs(uploadUrl, TextUtils.isEmpty(serverInfo) ? "Y" : "N", "sgtm configured with upload_url, server_info");
                    if (TextUtils.isEmpty(serverInfo)) {
                        multiRoleHolder = new MultiRoleHolder(uploadUrl, 11);
                    } else {
                        // Server info travels as the "x-google-sgtm-server-info" header in a map
                        // stored as secondary, with the upload URL as primary.
                        HashMap hashMap = new HashMap();
                        hashMap.put("x-google-sgtm-server-info", serverInfo);
                        multiRoleHolder = new MultiRoleHolder(11, false);
                        multiRoleHolder.primary = uploadUrl;
                        multiRoleHolder.secondary = hashMap;
                    }
                }
            }
        }
        if (multiRoleHolder != null) {
            return multiRoleHolder;
        }
        return new MultiRoleHolder(buildDefaultUri(str), 11);
    }

    public final String buildDefaultUri(String str) {
        ConfigStore configStore = getConfigStore();
        configStore.ensureLoaded();
        configStore.validateAppId(str);
        String prefix = (String) configStore.appPrefixes.getOrDefault(str, null);
        if (!TextUtils.isEmpty(prefix)) {
            Uri parse = Uri.parse((String) FeatureFlags.UPLOAD_URL.get(null));
            Uri.Builder buildUpon = parse.buildUpon();
            // Only the authority of the parsed flag URL changes, while its scheme, path and query
            // are kept; with prefix "p", an authority "a.b" becomes "p.a.b".
            buildUpon.authority(prefix + "." + parse.getAuthority());
            return buildUpon.build().toString();
        }
        return (String) FeatureFlags.UPLOAD_URL.get(null);
    }
}
