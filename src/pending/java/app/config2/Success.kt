package app.config2

import resolver.ContextResolver

/**
 * Holds the resolved ScheduledTaskQueue for the case where resolution succeeded.
 */
data class Success(val config: ScheduledTaskQueue): ContextResolver()
