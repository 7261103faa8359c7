/*
 * Sends the SDK's HTTP calls: device authorization, config fetch, device registration, report
 * batches, remote logs and token verification. Each call starts from getBaseUriBuilder and appends
 * its endpoint path. authorizeDevice and verifyToken build their request directly with
 * RequestBuilder and a RequestInterceptor. The other four go through SdkRequestHelper.buildRequest
 * with authorizationHandler and the caller's network encryption key. Every request runs through
 * RestClientExecutor. A Throwable from any step is logged at level 1; the methods that return a
 * RequestResult then give back ErrorResult(-100, ""), while sendLog returns nothing.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject
import unnamed.SdkRequestHelper.buildRequest
import unnamed.SdkRequestHelper.getBaseUriBuilder

class ApiManager(
    private val sdkInstance: SdkInstance,
    private val authorizationHandler: SdkAuthorizationHandler
) {

    private val tag = "Core_ApiManager"

    /**
     * Posts a body from buildDataPayload(appId) with an auth-version header; it does not pass
     * through buildRequest, so authorizationHandler plays no part here.
     */
    fun authorizeDevice(): RequestResult {
        try {
            val baseUrl = getBaseUriBuilder(sdkInstance = sdkInstance)
                .appendEncodedPath("gatekeepersdk/v1/authenticate")
                .build()
            val request = RequestBuilder(
                baseUrl,
                HttpMethod.POST
            ).setBody(RequestPayloadBuilder().buildDataPayload(sdkInstance.config.appId))
                .addHeader("MOENGAGE-AUTH-VERSION", "v1")
                .addInterceptor(RequestInterceptor())
                .build()
            return RestClientExecutor(request, sdkInstance).execute()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(
                1,
                throwable
            ) { tag + " authorizeDevice() : " }
        }

        // Reached only after a Throwable was caught and logged, because a successful execute
        // returns from inside the try block.
        return ErrorResult(-100, "")
    }

    fun fetchSdkConfig(request: SdkRequest): RequestResult {
        try {
            val baseUrl = getBaseUriBuilder(sdkInstance = sdkInstance)
                .appendEncodedPath("v3/sdkconfig/android/")
                .appendEncodedPath(request.appId)

            val requestBody = RequestPayloadBuilder()
                .buildQueryParamsPayload(request)

            // Inside this initializer, request still means the SdkRequest parameter; the new local
            // of the same name is in scope only after this statement.
            val request = buildRequest(
                baseUrl.build(),
                HttpMethod.POST,
                sdkInstance,
                authorizationHandler,
                request.networkDataEncryptionKey
            ).setBody(requestBody).build()

            return RestClientExecutor(request, sdkInstance).execute()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { tag + " configApi() : " }
        }
        return ErrorResult(-100, "")
    }

    fun addDevice(request: PayloadRequest): RequestResult {
        try {
            val baseUrl = getBaseUriBuilder(sdkInstance = sdkInstance)
                .appendEncodedPath("v2/sdk/device")
                .appendPath(request.deviceId)
                .build()

            // As in fetchSdkConfig, both request.networkDataEncryptionKey and request.requestId
            // below are read from the PayloadRequest parameter, not from the request being built.
            val request = buildRequest(
                baseUrl,
                HttpMethod.POST,
                sdkInstance,
                authorizationHandler,
                request.networkDataEncryptionKey
            ).setBody(RequestPayloadBuilder().buildMetaRequestBody(request))
                .addHeader("MOE-REQUEST-ID", request.requestId)
                .build()

            return RestClientExecutor(request, sdkInstance).execute()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(
                1,
                throwable
            ) { tag + " deviceAdd() : " }
        }

        return ErrorResult(-100, "")
    }

    fun reportAdd(reportAddRequest: ReportAddRequest): RequestResult {
        try {
            val baseUrl = getBaseUriBuilder(sdkInstance = sdkInstance)

            // The test-server branch uses the integration path and leaves appId out of the URL.
            if (reportAddRequest.shouldSendRequestToTestServer) {
                baseUrl.appendEncodedPath("integration/send_report_add_call")
            } else {
                baseUrl.appendEncodedPath("v2/sdk/report")
                    .appendEncodedPath(reportAddRequest.appId)
            }

            val requestBody = reportAddRequest.reportAddPayload.batchData
            // The request id is taken out of the JSON body because it travels as the
            // MOE-REQUEST-ID header added below, and query_params is merged into the body before
            // sending.
            requestBody.remove("MOE-REQUEST-ID")
            requestBody.put("query_params", reportAddRequest.reportAddPayload.queryParams)

            val request = buildRequest(
                baseUrl.build(),
                HttpMethod.POST,
                sdkInstance,
                authorizationHandler,
                reportAddRequest.networkDataEncryptionKey
            ).addHeader("MOE-REQUEST-ID", reportAddRequest.requestId)
                .setBody(requestBody)
                .build()

            return RestClientExecutor(request, sdkInstance).execute()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { tag + " reportAdd() : " }
        }
        return ErrorResult(-100, "")
    }

    /**
     * Fire-and-forget: the RequestResult from execute is discarded, so a caller cannot tell
     * whether the logs were delivered.
     */
    fun sendLog(logRequest: RemoteLogRequest) {
        try {
            val baseUri = getBaseUriBuilder(sdkInstance = sdkInstance)
                .appendEncodedPath("v1/sdk_logging/android")
                .appendEncodedPath(logRequest.appId)
                .build()
            val builder = buildRequest(
                baseUri,
                HttpMethod.POST,
                sdkInstance,
                authorizationHandler,
                logRequest.networkDataEncryptionKey
            ).setLogging()
            builder.setBody(buildLogJson(logRequest))
            RestClientExecutor(builder.build(), sdkInstance).execute()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { tag + " sendLog() : " }
        }
    }

    /**
     * Produces {"query_params": ..., "logs": [...]}; a log that fails to convert (null) or
     * converts to an empty object is skipped, so "logs" may be empty.
     */
    private fun buildLogJson(logRequest: RemoteLogRequest): JSONObject {
        val rootObject = JsonPayload()
        rootObject.putObject(
            "query_params",
            logRequest.defaultParams.build()
        )

        val logsArray = JSONArray()
        for (remoteLog in logRequest.remoteLogs) {
            val remoteLogJson = remoteLogToJson(remoteLog)
            if (remoteLogJson != null && remoteLogJson.length() != 0) {
                logsArray.put(remoteLogJson)
            }
        }
        rootObject.putArray("logs", logsArray)
        return rootObject.json
    }

    /**
     * Produces {"log_type", "sent_time", "lake_fields": {"msg", optional "trace"}}; any failure is
     * logged and returns null, which buildLogJson drops.
     */
    private fun remoteLogToJson(remoteLog: LogEntry): JSONObject? {
        try {
            val message = JsonPayload()
            message.putString("msg", remoteLog.getRemoteMessage().message)
            // A trace is added only when the stack trace is non-null and not blank.
            if (!remoteLog.getRemoteMessage().stackTrace.isNullOrBlank()) {
                message.putString("trace", remoteLog.getRemoteMessage().stackTrace)
            }
            val remoteLogRequestJson = JsonPayload()
            remoteLogRequestJson.putString(
                "log_type",
                remoteLog.getLogType()
            ).putString("sent_time", remoteLog.getTime())
                .putObject("lake_fields", message.json)
            return remoteLogRequestJson.json
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { tag + " remoteLogToJson() : " }
        }

        return null
    }

    /**
     * Sends a GET with no body, carrying the token as a Bearer Authorization header; like
     * authorizeDevice, it bypasses buildRequest.
     */
    fun verifyToken(token: String): RequestResult {
        try {
            val baseUrl =
                getBaseUriBuilder(sdkInstance = sdkInstance)
                    .appendEncodedPath("gatekeepersdk/v1/verify")
                    .build()

            val request = RequestBuilder(
                baseUrl,
                HttpMethod.GET
            ).addHeader("Authorization", "Bearer $token")
                .addHeader("MOENGAGE-AUTH-VERSION", "v1")
                .addInterceptor(RequestInterceptor())
                .build()

            return RestClientExecutor(request, sdkInstance).execute()
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { tag + " deviceAdd() : " }
        }

        return ErrorResult(-100, "")
    }
}
