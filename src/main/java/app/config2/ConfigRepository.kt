/*
 * The stored JSON is parsed again at each construction rather than kept as an object. If it no
 * longer parses, config falls back to the defaults while the stored JSON stays in place.
 */
package app.config2

import android.content.SharedPreferences

import app.network.monitor.SyncTaskRecord
import app.util.Logger2

/**
 * The SDK's config repository. config is the config in force: the defaults
 * (Logger2.createDefaultConfig, no tasks) until a config is accepted. saveConfigJson parses a
 * config JSON with the config parser (SyncTaskRecord kind 7): an accepted config replaces the one
 * in force and its JSON is kept in the preferences, so the next start reads it back and parses it
 * again; a config that the parser rejects changes nothing.
 */
class ConfigRepository(
    private val preferences: SharedPreferences,
    private val configParser: SyncTaskRecord,
) {
    /**
     * This runs during construction, so configParser must already work when the repository is
     * built.
     */
    var config: ConfigModel = preferences.getString(KEY_CONFIG_JSON, null)?.let { parse(it) } ?: defaultConfig()
        private set

    fun saveConfigJson(json: String) {
        val parsed = parse(json) ?: return
        config = parsed
        // apply writes asynchronously, so config is updated in memory before the write finishes.
        preferences.edit().putString(KEY_CONFIG_JSON, json).apply()
    }

    /**
     * Any result other than Success, a failure included, counts as a rejection.
     */
    private fun parse(json: String): ConfigModel? = (configParser.parseConfig(json) as? Success)?.config

    // The same defaults that the parser reads a config over.
    private fun defaultConfig() =
        ConfigModel("", 0, 0, "", "", Logger2.createDefaultConfig(), TaskSchedulerConfig(TaskConfig(), TaskLists.DEFAULT_TASKS, true))

    companion object {
        const val KEY_CONFIG_JSON = "sdk_config_json"
    }
}
