/*
 * An empty list, exposed to Java as a static field by @JvmField.
 */
package app.logging

/**
 * Device models whose errors are not sent to Sentry, until a config names some.
 */
object SentryLoggingDefaults {
    @JvmField
    val DEFAULT_DEVICES_EXCLUDED_FROM_SENTRY_LOGGING: List<String> = listOf()
}
