package app.config2

import resolver.ContextResolver

/**
 * Holds the resolved ConfigModel for the case where resolution succeeded.
 */
data class Success(val config: ConfigModel): ContextResolver()
