/*
 * Each put writes with apply, which stores the value in the background and returns without
 * waiting.
 */
package store

import app.map2.MonsterPreferences

/**
 * Keeps string values in the app's preferences file.
 */
object ValueStore {
    @JvmStatic
    fun put(key: String, value: String) {
        MonsterPreferences.getPreferences().edit().putString(key, value).apply()
    }
}
