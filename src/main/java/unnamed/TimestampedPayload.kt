/*
 * Pairs a fixed timestamp with a JSON payload that can be replaced.
 */
package unnamed

import org.json.JSONObject

class TimestampedPayload(
    val timestamp: Long,
    var payload: JSONObject
)
