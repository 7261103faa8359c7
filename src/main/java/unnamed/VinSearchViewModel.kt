/*
 * Looks up a VIN through the vehicle API using the cached session token and exposes the found
 * record as LiveData. On success the data is posted. An API error posts null. Token expiry,
 * failures and exceptions go to errorEvent and leave result as it was.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINResultModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

class VinSearchViewModel(private val repository: VehicleApi) :
    SessionViewModel(
        CachePrefs.instance.sessionToken,
        CachePrefs.instance
    ) {

    /**
     * This is the private writable side of result; result stays empty until the first search posts
     * to it.
     */
    private var resultData = MutableLiveData<SearchVINResultModel?>()
    val result: LiveData<SearchVINResultModel?> = resultData

    suspend fun searchVin(vin: String) {
        showLoading()
        runWithToken { token ->

            when (val result = repository.searchVIN2(
                token,
                SearchVINModel(
                    vin = vin,
                    c = arrayListOf(ModelSalt("vin", vin)).toSaltString()
                )
            )) {
                is ApiResult.Success -> resultData.postValue(result.data)
                is ApiResult.ApiError -> resultData.postValue(null)
                is ApiResult.ApiTokenExpired -> errorEvent.postValue(ResultEvent.ErrorResource("Token Expired"))
                is ApiResult.ApiFailure -> errorEvent.postValue(ResultEvent.ErrorResource(result.error.toString()))
                is ApiResult.ApiException -> errorEvent.postValue(ResultEvent.ErrorException(result.exception.message))
            }

            // This runs after every branch of the when, including the error branches, so loading
            // is cleared whatever result comes back.
            hideLoading()
        }
    }

}
