// Stand-in for the MoEngage SDK's request builder that the SDK mirror copies (ApiManager, the request interceptors)
// build their network requests with: collects method, uri, headers, body and interceptors into a NetworkRequest
// (NetworkRequest.kt), with the SDK's defaults (JSON body, 10 s time-out, no payload encryption).
package unnamed

import android.net.Uri
import org.json.JSONObject

class RequestBuilder(private val uri: Uri, private val requestType: HttpMethod) {
    private val headers = LinkedHashMap<String, String>()
    private var requestBody: JSONObject? = null
    private var contentType = "application/json"
    private var timeOut = 10
    private var shouldLogRequest = true
    private val interceptors = mutableListOf<RequestSigner>()
    private var networkDataEncryptionKey = EncryptionConfig.createDefault()

    /** A builder that starts from an existing request, to change it. */
    constructor(request: NetworkRequest) : this(request.uri, request.requestType) {
        headers.putAll(request.headers)
        requestBody = request.requestBody
        contentType = request.contentType
        timeOut = request.timeOut
        shouldLogRequest = request.shouldLogRequest
        interceptors.addAll(request.interceptors)
        networkDataEncryptionKey = request.networkDataEncryptionKey
    }

    fun addHeader(key: String, value: String) = apply { headers[key] = value }

    fun header(key: String, value: String) = addHeader(key, value)

    fun setBody(body: JSONObject?) = apply { requestBody = body }

    fun addInterceptor(interceptor: RequestSigner) = apply { interceptors.add(interceptor) }

    fun withSigners(signers: List<RequestSigner>) = apply { interceptors.addAll(signers) }

    /** The request is retried as the SDK's default policy says; nothing to keep here. */
    fun withRetryPolicy(retryPolicy: RetryPolicy) = this

    fun withEncryptionKey(key: EncryptionConfig) = apply { networkDataEncryptionKey = key }

    /** For the remote-log request: the request itself is not logged, so sending logs queues no more logs. */
    fun setLogging() = apply { shouldLogRequest = false }

    fun build() = NetworkRequest(requestType, HashMap(headers), requestBody, contentType, uri, timeOut, shouldLogRequest,
        ArrayList(interceptors), networkDataEncryptionKey)
}

fun NetworkRequest.headers(): Map<String, String> = headers

/** The payload encryption settings of a request are its networkDataEncryptionKey. */
val NetworkRequest.encryptionConfig: EncryptionConfig get() = networkDataEncryptionKey

val EncryptionConfig.encryptionKey: String get() = getEncryptionKey()

val EncryptionConfig.keyVersion: String get() = getKeyVersion()
