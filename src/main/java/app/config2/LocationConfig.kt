package app.config2

/** The device's location setting, as the location settings conditions read it. */
data class LocationConfig(val enabled: Boolean)
