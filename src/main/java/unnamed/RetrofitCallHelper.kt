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
        // Cancelling the coroutine cancels the HTTP call. Anything thrown by cancel is swallowed
        // so the cancellation path never throws.
        cont.invokeOnCancellation {
            try {
                cancel()
            } catch (e: Throwable) {
                // errors while cancelling the call are ignored
            }
        }
    }

    /* -------- Retrofit dispatcher -------- */
    suspend inline fun <reified DATA : Any,  reified MODEL : BaseDataModel<out DATA?>> awaitResponse(
        call: Call<MODEL?>,
    ): ApiResult2<DATA?> =
        suspendCancellableCoroutine { cont ->
            call.enqueue(object : Callback<MODEL?> {
                override fun onFailure(call: Call<MODEL?>, t: Throwable) {
                    // Cancelling the call makes Retrofit report onFailure. A continuation that is
                    // already cancelled is not resumed.
                    if (cont.isCancelled) return
                    cont.resume(ApiResult2.ApiError(t))
                }

                override fun onResponse(call: Call<MODEL?>, response: Response<MODEL?>) {
                    val result: ApiResult2<DATA?> =
                        if (response.isSuccessful) {
                            val body = response.body()
                            if (body == null) {
                                ApiResult2.ApiError(NullPointerException("Response body is null"))
                            } else {
                                // error is nullable. Only an explicit false counts as success, and
                                // a missing flag is treated as invalid data.
                                if (body.error != null) {
                                    if (!body.error) {
                                        // Success also carries the body re-serialized to JSON, the
                                        // alert message and the raw response.
                                        val stringBody = GsonInstrumentation.toJson(Gson(), body)
                                        ApiResult2.Success(body.data, body.alerts?.message, stringBody, body.message, response.raw())
                                    } else {
                                       if (body.alerts != null) {
                                           // The unauthorized alert code becomes ApiTokenExpired
                                           // so callers can tell an expired token apart from other
                                           // errors.
                                           if (body.alerts.code == FormFieldKeys.instance.unauthorizedCode) {
                                               ApiResult2.ApiTokenExpired(Exception(body.alerts.message.toString()))
                                           } else {
                                               ApiResult2.ApiError(Exception(body.alerts.message.toString()), body.alerts.code)
                                           }
                                        } else {
                                           ApiResult2.ApiError(
                                               Exception("Data not Valid -> $body")
                                           )
                                       }
                                    }
                                } else {
                                    ApiResult2.ApiError(
                                        Exception("Data not Valid -> $body")
                                    )
                                }
                            }

                        } else {
                            // On a non-2xx status the error body is parsed as BaseDataModel. Only
                            // JsonParseException is mapped to an error here. With no error body,
                            // the result is ApiFailure with the status code as text.
                            response.errorBody()?.let { errorBody ->
                                try {
                                    val error = GsonInstrumentation.fromJson(Gson(),
                                        errorBody.charStream(),
                                        BaseDataModel::class.java
                                    )
                                   if (error.alerts?.code == FormFieldKeys.instance.unauthorizedCode) {
                                        ApiResult2.ApiTokenExpired(Exception(error.alerts.message.toString()))
                                    } else {
                                        // When alerts is absent, the message becomes the text
                                        // "null" and the code is null.
                                        ApiResult2.ApiError(Exception(error.alerts?.message.toString()), error.alerts?.code, error.data.toString())
                                    }
                                } catch (e: JsonParseException) {
                                    ApiResult2.ApiError(Exception("Failed to Parse"))
                                }
                            } ?: ApiResult2.ApiFailure(HttpException(response), response.raw(), response.code().toString())
                        }

                    cont.resume(result)
                }
            })
            // The cancel handler is installed right after enqueue, so a cancellation arriving
            // before the callback still cancels the call.
            attachCancellation(call, cont)
        }

}
