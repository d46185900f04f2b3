package app.result

import jsonutil.optIntOrNull
import jsonutil.optStringOrNull
import org.json.JSONObject

/**
 * One connection that the CORE job found: its type, whether it is the one in use, its network,
 * its Wi-Fi and where the device was. Each part is null when unknown.
 */
class ResultItem(
    val connectionType: Int,
    val status: Status?,
    val networkInfo: NetworkInfo?,
    val wifiInfo: WifiInfo?,
    val locationInfo: LocationInfo?
) {
    class Status(val isSelected: Boolean)

    // The network's operator code and name.
    class NetworkInfo(val code: Int?, val name: String?)

    // The Wi-Fi's name and the device's IPv4 address on it, as an int.
    class WifiInfo(val name: String?, val ipAddress: Int?)

    class LocationInfo(val latitude: Double?, val longitude: Double?)

    fun toJsonString(): String = JSONObject().apply {
        put("CONNECTION_TYPE", connectionType)
        status?.let { put("IS_SELECTED", it.isSelected) }
        networkInfo?.let { put("NETWORK_CODE", it.code); put("NETWORK_NAME", it.name) }
        wifiInfo?.let { put("WIFI_NAME", it.name); put("WIFI_IP_ADDRESS", it.ipAddress) }
        locationInfo?.let { put("LATITUDE", it.latitude); put("LONGITUDE", it.longitude) }
    }.toString()

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): ResultItem = ResultItem(
            json.optInt("CONNECTION_TYPE", -1),
            if (json.has("IS_SELECTED")) Status(json.getBoolean("IS_SELECTED")) else null,
            if (json.has("NETWORK_CODE") || json.has("NETWORK_NAME"))
                NetworkInfo(json.optIntOrNull("NETWORK_CODE"), json.optStringOrNull("NETWORK_NAME")) else null,
            if (json.has("WIFI_NAME") || json.has("WIFI_IP_ADDRESS"))
                WifiInfo(json.optStringOrNull("WIFI_NAME"), json.optIntOrNull("WIFI_IP_ADDRESS")) else null,
            if (json.has("LATITUDE")) LocationInfo(json.optDouble("LATITUDE"), json.optDouble("LONGITUDE")) else null
        )
    }
}
