package config

import app.config.CoverageConfig

/**
 * The app's remote settings. Remote Config is not part of this build, so the values are the app's
 * defaults: the coverage filter starts with 5G off, and the coverage map opens at zoom 12 and keeps
 * between the whole world (2) and street level (16).
 */
class FirebaseConfig {

    class RemoteConfig(val isFilterEnabled: Boolean)

    private val defaults = RemoteConfig(isFilterEnabled = false)

    private val mapDefaults = CoverageConfig(12, 2, 16, false, 2, 16)

    fun remoteConfig(): RemoteConfig = defaults

    /** The coverage map's zoom settings, read when its map is ready. */
    fun getMapConfig(): CoverageConfig = mapDefaults
}
