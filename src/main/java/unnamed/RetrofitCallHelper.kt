/*
 * Turns Retrofit's callback-based Call into a suspending function that maps the response or
 * failure to an ApiResult variant. awaitResponse enqueues the call, then registers a cancellation
 * hook so that cancelling the coroutine also cancels the HTTP request. The callback resumes the
 * continuation with Success, ApiTokenExpired, ApiError or ApiFailure. A 2xx response is judged by
 * the envelope's error flag and alerts, and any other response by parsing its error body into a
 * BaseDataModel.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.newrelic.agent.android.instrumentation.GsonInstrumentation

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

object RetrofitCallHelper {

    fun attachCancellation(
        call: Call<*>,
        cont: CancellableContinuation<*>,
    ) {
        call.installCancelHandler(cont)
    }

    private fun Call<*>.installCancelHandler(cont: CancellableContinuation<*>) {
        // Runs when the awaiting coroutine is cancelled, so a cancelled caller also stops the
        // in-flight request.
        cont.invokeOnCancellation {
            try {
                cancel()
            } catch (e: Throwable) {
                // errors while cancelling the call are ignored
            }
        }
    }

    /* -------- Retrofit dispatcher -------- */
    @Suppress("UNCHECKED_CAST")
    suspend fun <DATA, MODEL : BaseDataModel<out DATA>> awaitResponse(
        call: Call<MODEL>,
    ): ApiResult2<DATA> =
        suspendCancellableCoroutine { cont ->
            call.enqueue(object : Callback<MODEL> {
                override fun onFailure(call: Call<MODEL>, t: Throwable) {
                    // Cancelling the call through the hook makes Retrofit report a failure here,
                    // so a cancelled continuation is not resumed.
                    if (cont.isCancelled) return
                    cont.resume(ApiResult.ApiError(t))
                }

                override fun onResponse(call: Call<MODEL>, response: Response<MODEL>) {
                    // A 2xx response with error=false gives Success. With error=true, an alerts
                    // code equal to unauthorizedCode gives ApiTokenExpired, and any other alerts
                    // give ApiError with that code. Error=true without alerts, or a null error
                    // flag, gives ApiError "Data not Valid". A null body gives ApiError wrapping a
                    // NullPointerException.
                    val result: ApiResult2<DATA> =
                        if (response.isSuccessful) {
                            val body = response.body()
                            if (body == null) {
                                ApiResult.ApiError(NullPointerException("Response body is null"))
                            } else {
                                val error = body.error
                                val alerts = body.alerts
                                if (error != null) {
                                    if (!error) {
                                        // The whole envelope is re-serialised to JSON and passed
                                        // along with data, alert message, envelope message and the
                                        // raw OkHttp response.
                                        val stringBody = GsonInstrumentation.toJson(Gson(), body)
                                        // The cast to DATA is unchecked because of type erasure,
                                        // so a type mismatch surfaces only where the caller uses
                                        // the value.
                                        ApiResult.Success(body.data as DATA, alerts?.message, stringBody, body.message, response.raw())
                                    } else {
                                       if (alerts != null) {
                                           if (alerts.code == FormFieldKeys.instance.unauthorizedCode) {
                                               ApiResult.ApiTokenExpired(Exception(alerts.message.toString()))
                                           } else {
                                               ApiResult.ApiError(Exception(alerts.message.toString()), alerts.code)
                                           }
                                        } else {
                                           ApiResult.ApiError(
                                               Exception("Data not Valid -> $body")
                                           )
                                       }
                                    }
                                } else {
                                    ApiResult.ApiError(
                                        Exception("Data not Valid -> $body")
                                    )
                                }
                            }

                        } else {
                            // For non-2xx responses, the error body is parsed as a BaseDataModel.
                            // With no error body, the result is ApiFailure with the status code as
                            // text, e.g. "500".
                            response.errorBody()?.let { errorBody ->
                                try {
                                    val error = GsonInstrumentation.fromJson(Gson(),
                                        errorBody.charStream(),
                                        BaseDataModel::class.java
                                    ) ?: throw JsonParseException("Empty error body")
                                   val errorAlerts = error.alerts
                                   if (errorAlerts?.code == FormFieldKeys.instance.unauthorizedCode) {
                                        ApiResult.ApiTokenExpired(Exception(errorAlerts.message.toString()))
                                    } else {
                                        // When alerts is missing, toString() on the null message
                                        // yields the text "null" and the code is null.
                                        ApiResult.ApiError(Exception(error.alerts?.message.toString()), error.alerts?.code, error.data.toString())
                                    }
                                } catch (e: JsonParseException) {
                                    // Malformed error JSON becomes a generic ApiError with no
                                    // alerts code.
                                    ApiResult.ApiError(Exception("Failed to Parse"))
                                }
                            } ?: ApiResult.ApiFailure(HttpException(response), response.raw(), response.code().toString())
                        }

                    cont.resume(result)
                }
            })
            // The hook is attached right after enqueue, so it covers the whole time the request is
            // in flight.
            attachCancellation(call, cont)
        }

}
