package app.permissions

import android.content.Context

import app.sdk2.DeviceSdk

/**
 * Holds what the app's permission checks are asked through: the context and the device's API
 * level, which decides the permissions that exist. SdkManager and the Koin graph are handed one.
 */
class PermissionChecker(
    val context: Context,
    val deviceSdk: DeviceSdk
)
