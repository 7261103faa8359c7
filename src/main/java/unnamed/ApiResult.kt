package unnamed

import id.co.sellara.mitsubishimotors.network.model.MessageData
import java.lang.reflect.ParameterizedType
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Invocation

/**
 * Outcome of one API call, as the repositories hand it to the view models (see RetrofitCallHelper).
 */
sealed class ApiResult<out T> {

    /** A response with `error: false`: its data, alert message, body as JSON, message and raw response. */
    class Success<out T>(
        data: T,
        private val alertMessage: String? = null,
        val stringBody: String? = null,
        private val message2: MessageData? = null,
        val raw: okhttp3.Response? = null
    ) : ApiResult<T>() {
        /** A call whose data is declared a raw [ResponseBody] (the mail calls) and answered none gets the answer's body. */
        @Suppress("UNCHECKED_CAST")
        val data: T = data ?: stringBody?.takeIf { declaresBody(raw) }?.toResponseBody(raw?.body?.contentType()) as T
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

/** Whether the Retrofit method behind [raw] returns `Call<BaseDataModel<ResponseBody>>`. */
private fun declaresBody(raw: okhttp3.Response?): Boolean {
    val call = raw?.request?.tag(Invocation::class.java)?.method()?.genericReturnType as? ParameterizedType
    return (call?.actualTypeArguments?.firstOrNull() as? ParameterizedType)?.actualTypeArguments?.firstOrNull() == ResponseBody::class.java
}
