/*
 * Stores the user's data-collection consent as a preference and, when SdkInitializer.isEnabled is
 * true, passes the same value to the SDK. Both methods write the preference first, then initialize
 * the SDK client on the application context, and only after that call IntentFactory.setConsent.
 */
package app.consent2

import android.app.Application
import android.content.Context
import app.bridge.IntentFactory
import app.map2.MonsterPreferences
import app.permissions.PermissionChecker
import app.sdk.SdkInitializer
import app.sdk2.ServiceLocator
import app.sdkwrapper.ContextHelper

class SdkManager(
    val context: Application,
    preferencesManager: MonsterPreferences,
    val openSignalSdk: ContextHelper,
    permissionChecker: PermissionChecker
) {

    fun enableDataCollection() {
        MonsterPreferences.getPreferences().edit().putBoolean("pref_has_user_agreed_to_collect_data", true).apply()
        val applicationContext: Context = openSignalSdk.context
        // When the SDK is disabled, only the stored preference changes and the SDK is not touched.
        if (SdkInitializer.isEnabled) {
            ServiceLocator.sdkComponent.initializeClient(applicationContext.getApplicationContext())
            IntentFactory.setConsent(applicationContext, true)
        }
    }

    fun disableDataCollection() {
        MonsterPreferences.getPreferences().edit().putBoolean("pref_has_user_agreed_to_collect_data", false).apply()
        val applicationContext: Context = openSignalSdk.context
        // Revoking consent follows the same order as granting it: the client is initialized before
        // consent is set to false.
        if (SdkInitializer.isEnabled) {
            ServiceLocator.sdkComponent.initializeClient(applicationContext.getApplicationContext())
            IntentFactory.setConsent(applicationContext, false)
        }
    }
}
