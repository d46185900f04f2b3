/*
 * Every call reads the SDK config in force afresh, and the flag it returns may be null.
 */
package task

import app.sdk2.ServiceLocator

/**
 * Whether the SDK is enabled, as its config in force says; a task's run records it.
 */
class FeatureSettings {
    fun isEnabled(): Boolean? = ServiceLocator.sdkComponent.getSdkConfig().enabled
}
