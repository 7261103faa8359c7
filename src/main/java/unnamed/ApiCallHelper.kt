/*
 * Builds the Retrofit call and awaits it through RetrofitCallHelper only while NetworkStateManager
 * reports a connection.
 */
package unnamed

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call

open class ApiCallHelper(@JvmField val networkState: NetworkStateManager) {

    suspend fun <T1, T: BaseDataModel<out T1>> executeSafely(call: () -> Call<T>): ApiResult2<T1> =
        if (networkState.isConnected()) {
            RetrofitCallHelper.awaitResponse(call.invoke())
        } else {
            // When offline the call lambda is never invoked, so no request is made.
            ApiResult.ApiException2(Exception("No Internet"))
        }
}
