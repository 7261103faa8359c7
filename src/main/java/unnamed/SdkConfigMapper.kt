/*
 * Converts SDK flags between JSON and values. Android ID tracking defaults to false, and SDK
 * status defaults to enabled when the key is missing or on any exception.
 */
package unnamed

import org.json.JSONObject

fun readAndroidIdTracking(json: JSONObject): Boolean {
    return json.optBoolean("isAndroidIdTrackingEnabled", false)
}

fun buildAndroidIdTrackingJson(enabled: Boolean): JSONObject {
    return JsonPayload().apply {
        putBoolean("isAndroidIdTrackingEnabled", enabled)
    }.json
}

fun parseSdkStatus(json: JSONObject): SdkStatus {
    return try {
        SdkStatus(isEnabled = json.optBoolean("isSdkEnabled", true))

    } catch (e: Exception) {
        AppLogger.log(1, e) { "Core_Mapper fromJson() : " }
        SdkStatus(isEnabled = true)
    }
}
