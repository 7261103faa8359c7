/*
 * Loads car lists, car details and brochure data through the repository and publishes them as
 * read-only LiveData backed by private mutable holders. Brochure requests report loading, success
 * or failure through status, while list and detail loads wrap the repository call in showLoading
 * and hideLoading.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import kotlinx.coroutines.launch

class CarViewModel(private val repository: GetVehicleRepository): BaseViewModel() {
    private val mutableCarList = MutableLiveData<List<CarModel.Data>>()
    /**
     * Each public getter exposes its private mutable holder as read-only LiveData, so only this
     * class can change the values.
     */
    val carList : LiveData<List<CarModel.Data>> get() = mutableCarList
    private val mutableCarDetail = MutableLiveData<CarDetailModel.Data>()
    val carDetail: LiveData<CarDetailModel.Data> get() = mutableCarDetail
    private val mutableStatus = MutableLiveData<Resource<String>>()
    val status: LiveData<Resource<String>> get() = mutableStatus

    fun isUserLoggedIn(): Boolean {
        return CachePrefs.instance.isLoggedIn
    }

    fun getCardBrochure(id: Int, type: String) {
        launch {
            // Loading is posted before the token check, so a missing token moves status from
            // loading straight to failure without calling the repository.
            mutableStatus.postValue(Resource.ResourceLoading)
            // Without a session token there is nothing to request
            val token = CachePrefs.instance.sessionToken ?: run {
                mutableStatus.postValue(Resource.Failure("No session token"))
                return@launch
            }
            val result = repository.fetchBrochure(token, id, type)
            // Only a non-null payload is posted as success, and the failure callback forwards its
            // message unchanged.
            handleResultSimpleCallback(result, { _, data: String? ->
                if (data != null) {
                    mutableStatus.postValue(Resource.ResourceSuccess(data))
                }
            }, { message: String, _ ->
                mutableStatus.postValue(Resource.Failure(message))
            })
        }
    }

    suspend fun getListCar() {
        showLoading()
        val result = repository.fetchCars(0, 0, null, null)
        handleResultAndLoading(result) { data ->
            if (data != null) {
                // Assigning value calls setValue, which LiveData allows only on the main thread,
                // unlike the postValue calls in getCardBrochure.
                mutableCarList.value = data
            }
        }
        hideLoading()
    }

    suspend fun getDetailCar(id: Int) {
        showLoading()
        val result = repository.fetchCarDetail(id)
        handleResultAndLoading(result) { data ->
            if (data != null) {
                mutableCarDetail.value = data
            }
        }
        hideLoading()
    }
}
