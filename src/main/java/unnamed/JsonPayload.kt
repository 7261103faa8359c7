/*
 * Wraps one JSONObject, either the one passed in or a new empty one. Each put method writes into
 * it and returns this for chaining, and build hands back that same object, so later puts still
 * change it.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

class JsonPayload(jsonObject: JSONObject? = null) {

    @JvmField
    val json = jsonObject ?: JSONObject()

    fun build(): JSONObject {
        return json
    }

    fun putBoolean(key: String, value: Boolean): JsonPayload {
        json.put(key, value)
        return this
    }

    fun putInt(key: String, value: Int): JsonPayload {
        json.put(key, value)
        return this
    }

    fun putArray(key: String, value: JSONArray): JsonPayload {
        json.put(key, value)
        return this
    }

    fun putObject(key: String, value: JSONObject): JsonPayload {
        json.put(key, value)
        return this
    }

    fun putLong(key: String, value: Long): JsonPayload {
        json.put(key, value)
        return this
    }

    /**
     * With the org.json JSONObject, a null value removes the key instead of storing JSON null, and
     * a repeated key overwrites the earlier value.
     */
    fun putString(key: String, value: String?): JsonPayload {
        json.put(key, value)
        return this
    }

}
