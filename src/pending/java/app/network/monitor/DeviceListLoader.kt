/*
 * Runs one of two loads on its owner DeviceStore, chosen by type. Type 0 rebuilds the owner's
 * device connections from the JSON list stored in preferences and resets its active connections to
 * an empty map. Any other type calls loadSocketConnections instead.
 */
package app.network.monitor

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import app.config2.DeviceConnection

class DeviceListLoader(val owner: DeviceStore, val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val json = owner.preferences.getString("device_connection_list", "[]")
                val connections: ConcurrentHashMap<String, DeviceConnection> = try {
                    if (!json.isNullOrBlank()) {
                        val map = ConcurrentHashMap<String, DeviceConnection>()
                        for (connection in owner.connectionMapper.fromJsonArray(JSONArray(json))) {
                            // Entries are keyed by id, so a later entry with a duplicate id
                            // replaces the earlier one.
                            map[connection.id] = connection
                        }
                        map
                    } else {
                        ConcurrentHashMap()
                    }
                } catch (e: JSONException) {
                    // JSON that fails to parse is removed from preferences, and an empty map is
                    // used in its place.
                    owner.preferences.remove("device_connection_list")
                    ConcurrentHashMap()
                }
                owner.deviceConnections = connections
                owner.activeConnections = ConcurrentHashMap()
            }
            else -> owner.loadSocketConnections()
        }
    }
}
