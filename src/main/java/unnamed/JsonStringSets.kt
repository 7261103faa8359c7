/*
 * Converts between sets and org.json arrays, putting each set element as-is and reading array
 * entries back as a deduplicated set of non-blank strings.
 */
package unnamed

import org.json.JSONArray

object JsonStringSets {
    fun <T> stringSetToJsonArray(set: Set<T>): JSONArray {
        return JSONArray().also { array ->
            set.forEach { array.put(it) }
        }
    }

    fun jsonArrayToStringSet(jsonArray: JSONArray?, uppercase: Boolean = false): Set<String> {
        val destination = hashSetOf<String>()
        // A null array gives an empty set, and any exception returns the strings gathered so far;
        // with uppercase, ["a", "A", " "] yields {"A"}.
        return try {
            if (jsonArray != null) {
                for (i in 0 until jsonArray.length()) {
                    var jsonString = jsonArray.getString(i)
                    if (uppercase) jsonString = jsonString.uppercase()
                    if (!jsonString.isNullOrBlank()) {
                        destination.add(jsonString)
                    }
                }
            }
            destination
        } catch (e: Exception) {
            AppLogger.Companion.print(1, e, LogMessage)
            destination
        }
    }
}
