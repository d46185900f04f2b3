package app.config2

/**
 * The SDK config: the server's version data (lastModifiedAt, metaId, configId, configHash,
 * cohortId), the measurement settings and the task scheduler part, which lists the configured
 * tasks.
 */
data class ConfigModel(
    val lastModifiedAt: String,
    val metaId: Int,
    val configId: Int,
    val configHash: String,
    val cohortId: String,
    val measurementConfig: AppConfig,
    val taskConfig: TaskSchedulerConfig
)
