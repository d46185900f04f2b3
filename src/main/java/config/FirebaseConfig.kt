package config

/**
 * The app's remote settings. Remote Config is not part of this build, so the values are the app's
 * defaults: the coverage filter starts with 5G off.
 */
class FirebaseConfig {

    class RemoteConfig(val isFilterEnabled: Boolean)

    private val defaults = RemoteConfig(isFilterEnabled = false)

    fun remoteConfig(): RemoteConfig = defaults
}
