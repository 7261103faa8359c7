/*
 * Holds two JSON objects, batch data and query parameters, as one value.
 */
package unnamed

import org.json.JSONObject

data class ReportAddPayload(
    val batchData: JSONObject,
    val queryParams: JSONObject
)
