/*
 * Base for helpers that run on the shared analytics hub's looper and reach its settings, database
 * and config stores through getters. Each getter passes the hub's field to
 * AnalyticsGuard.requireNonNull before returning that same reference.
 */
package app.measurement;

public abstract class ComponentHelper extends androidx.media3.common.f {
    public final AnalyticsGuard hub;

    public ComponentHelper(AnalyticsGuard analyticsGuard) {
        super(analyticsGuard.looper);
        this.hub = analyticsGuard;
    }

    public final SettingsStore getSettingsStore() {
        SettingsStore settingsStore = this.hub.settingsStore;
        AnalyticsGuard.requireNonNull(settingsStore);
        return settingsStore;
    }

    public final DatabaseHelper getDbStore() {
        DatabaseHelper databaseHelper = this.hub.databaseHelper;
        AnalyticsGuard.requireNonNull(databaseHelper);
        return databaseHelper;
    }

    public final ConfigStore getConfigStore() {
        ConfigStore configStore = this.hub.configStore;
        AnalyticsGuard.requireNonNull(configStore);
        return configStore;
    }
}
