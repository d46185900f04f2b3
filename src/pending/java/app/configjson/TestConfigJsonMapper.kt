/*
 * Converts between a JSONArray and a list of ConfigModel objects by handing each element to a
 * delegate MapTransformer. map builds one JSONObject per model, while transform reads each array
 * element as a JSONObject and expects a ConfigModel back. The constructor shown fixes the kind at
 * 3 and stores a DeviceConnectionJsonMapper as the delegate, which both methods cast to
 * MapTransformer on every element.
 */
package app.configjson

// The remainder of TestConfigJsonMapper: kinds 0 to 2 (download, upload and UDP configs) are built
// in src/main/java/app/configjson/TestConfigJsonMapper.kt.

import app.config2.ConfigModel
import app.jobs.MapTransformer
import app.telemetry.DeviceConnectionJsonMapper
import org.json.JSONArray
import org.json.JSONObject

/**
 * One mapper for four JSON shapes, chosen by kind. For kinds 0 to 2, delegate is an ErrorHandler.
 * For kind 3 it is the DeviceConnectionJsonMapper, used as a MapTransformer.
 */
internal class TestConfigJsonMapper : MapTransformer {
    // 0: download configs, 1: upload configs, 2: UDP configs, 3: configs mapped by the device connection mapper
    private val kind: Int
    /**
     * Typed as Any; each use casts it to MapTransformer, which throws if the stored delegate is
     * not one.
     */
    private val delegate: Any

    constructor(deviceConnectionJsonMapper: DeviceConnectionJsonMapper) {
        kind = 3
        delegate = deviceConnectionJsonMapper
    }

    /**
     * Kinds 0 to 2 turn a JSONArray into a list. Kind 3 goes the other way, turning ConfigModels
     * into a JSONArray.
     */
    override fun map(json: Any): Any? {
        when (kind) {
            else -> {
                // Each element is mapped by the delegate, and its result must be a JSONObject or
                // the cast throws.
                val configs = json as ArrayList<ConfigModel>
                val jsonArray = JSONArray()
                // Order is kept, and an empty list gives an empty JSONArray.
                for (config in configs) {
                    jsonArray.put((delegate as MapTransformer).map(config) as JSONObject)
                }
                return jsonArray
            }
        }
    }

    /**
     * Mirrors map: kinds 0 to 2 produce a JSONArray, and kind 3 parses a JSONArray into
     * ConfigModels.
     */
    override fun transform(`object`: Any): Any {
        when (kind) {
            else -> {
                // Nothing here catches JSONException from getJSONObject, so it reaches the caller.
                val jsonArray = `object` as JSONArray
                val configs = ArrayList<ConfigModel>()
                // A three-element array yields three models in the same order, and an empty one
                // yields an empty list.
                for (i in 0 until jsonArray.length()) {
                    val jsonObj = jsonArray.getJSONObject(i)
                    val mapper = delegate as MapTransformer
                    configs.add(mapper.transform(jsonObj) as ConfigModel)
                }
                return configs
            }
        }
    }
}
