/*
 * Builds the JSON bodies for network requests. Batch requests get the payload JSON with "meta"
 * (batch id, request time, device preferences and integrations) and "query_params" added.
 * Query-only requests get "query_params" and, only when integrations exist, a "meta" holding them.
 * The app id can be sent either as a plain {"app_key": ...} object or encrypted under a "data"
 * key.
 */
package unnamed

import com.moengage.core.internal.exception.CryptographyFailedException
import com.moengage.core.internal.exception.SecurityModuleMissingException
import org.json.JSONException
import org.json.JSONObject

internal class RequestPayloadBuilder {

    /**
     * Builds the request body from the payload json with its meta and query params.
     */
    @Throws(JSONException::class)
    fun buildMetaRequestBody(request: PayloadRequest): JSONObject {
        // Builds on the request's existing payload JSON, so its own keys stay alongside "meta" and
        // "query_params".
        return JsonPayload(request.payload.json)
            .putObject("meta", buildMetaPayload(request.payload.meta))
            .putObject("query_params", request.payload.queryParams)
            .json
    }

    @Throws(JSONException::class)
    fun buildQueryParamsPayload(request: SdkRequest): JSONObject {
        return JsonPayload()
            .putObject("query_params", request.data.queryParams.json)
            .also {
                // "meta" is left out entirely when there are no integrations, not sent empty.
                if (request.integrations.isNotEmpty()) {
                    val metaPayload = JsonPayload()
                        .putArray("integrations", request.integrations.toJson())
                    it.putObject("meta", metaPayload.json)
                }
            }.json
    }

    @Throws(CryptographyFailedException::class, SecurityModuleMissingException::class, JSONException::class)
    fun buildDataPayload(appId: String): JSONObject {
        // Encryption may throw the listed cryptography or missing-module exceptions, and these
        // propagate to the caller.
        return JSONObject()
            .put(
                "data",
                encryptRequestBody(appKeyPayload = buildAppKeyPayload(appId))
            )
    }

    @Throws(JSONException::class)
    fun buildAppKeyPayload(appId: String): JSONObject {
        return JsonPayload()
            .putString("app_key", appId)
            .json
    }

    /**
     * Builds the device preference related payload.
     */
    @Throws(JSONException::class)
    private fun buildDevicePreferencePayload(
        devicePreferences: FeatureFlag
    ): JSONObject {
        // Stores the negation of the flag, e.g. an enabled preference is written as false.
        return JsonPayload()
            .putBoolean("e_t_p", !devicePreferences.isEnabled)
            .json
    }

    /**
     * Builds the meta json which contains device preferences and integrations
     */
    @Throws(JSONException::class)
    private fun buildMetaPayload(meta: BatchMeta): JSONObject {
        val metaPayload = JsonPayload()
            .putString("bid", meta.batchId)
            .putString("request_time", meta.requestTime)
            .putObject("dev_pref", buildDevicePreferencePayload(meta.devicePreferences))
        // The integrations array is added only when non-empty, matching buildQueryParamsPayload.
        if (meta.integrations.isNotEmpty()) {
            metaPayload.putArray("integrations", meta.integrations.toJson())
        }
        return metaPayload.json
    }
}
