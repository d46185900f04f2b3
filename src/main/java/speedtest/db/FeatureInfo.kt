package speedtest.db

import app.consent2.SdkManager
import app.map2.MonsterPreferences

/**
 * What the agreement screen acts on: the app's preferences and the SDK's data collection.
 */
class FeatureInfo(@JvmField val preferences: MonsterPreferences, @JvmField val sdkManager: SdkManager)
