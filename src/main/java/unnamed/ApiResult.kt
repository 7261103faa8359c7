package unnamed

import id.co.sellara.mitsubishimotors.network.model.MessageData

/**
 * Outcome of one API call, as the repositories hand it to the view models (see RetrofitCallHelper).
 */
sealed class ApiResult<out T> {

    /** A response with `error: false`: its data, alert message, body as JSON, message and raw response. */
    class Success<out T>(
        val data: T,
        private val alertMessage: String? = null,
        val stringBody: String? = null,
        private val message2: MessageData? = null,
        val raw: okhttp3.Response? = null
    ) : ApiResult<T>() {
        val message: String get() = alertMessage ?: ""
        val messageData: MessageData get() = message2 ?: MessageData("", alertMessage ?: "")
    }

    /** A response the server marked as an error, or one that could not be read. */
    class ApiError(val throwable: Throwable, val code: String? = null, val body: String? = null) : ApiResult<Nothing>()

    /** The server answered with the unauthorized alert code: the session token is no longer valid. */
    class ApiTokenExpired(val throwable: Throwable) : ApiResult<Nothing>()

    /** A non-2xx response without an error body. */
    class ApiFailure(val throwable: Throwable, val errorCode: Any? = null, val code: String? = null) : ApiResult<Nothing>() {
        val error: Throwable get() = throwable
        val errorBody: Any? get() = errorCode
    }

    /** No request was made, e.g. while offline. */
    open class ApiException(val exception: Exception) : ApiResult<Nothing>()

    class ApiException2(exception: Exception) : ApiException(exception)
}

/** The same result under the name some repositories use. */
typealias ApiResult2<T> = ApiResult<T>

/** The result as a server-marked error, or null for any other outcome. */
fun ApiResult<*>.toApiError(): ApiResult.ApiError? = this as? ApiResult.ApiError
