/*
 * Loads and updates warranty popups through the vehicle repository, each public call launching a
 * coroutine, reading the cached session token and publishing the outcome. Successes go to separate
 * LiveData streams for the popup button, skip-all, warranty list and message. Every failure goes
 * to the shared errorEvent. The public streams expose the mutable ones as read-only.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import id.co.sellara.mitsubishimotors.network.model.MessageData
import kotlinx.coroutines.launch

class WarrantyViewModel(private val vehicleRepository: GetVehicleRepository) :
	BaseViewModel() {
	private val _popupButton: MutableLiveData<Resource<Boolean?>> = MutableLiveData()
	val popupButton: LiveData<Resource<Boolean?>?> = _popupButton

	private val _skipAll: MutableLiveData<Resource<Boolean?>> = MutableLiveData()
	val skipAll: LiveData<Resource<Boolean?>?> = _skipAll

	private val _warrantyList: MutableLiveData<Resource<MutableList<WarrantyModel.DataWarranty?>>> =
		MutableLiveData()
	val warrantyList: LiveData<Resource<MutableList<WarrantyModel.DataWarranty?>>?> = _warrantyList

	private val _message: MutableLiveData<Resource<MessageData?>> = MutableLiveData()
	val message: LiveData<Resource<MessageData?>?> = _message

	fun getPopupWarrantyButton(id: Int, type: String) {
		launch {
			// A missing token is sent as an empty string rather than stopping the request, unlike
			// the list request.
			val result = vehicleRepository.fetchPopupWarrantyButton(
				sessionToken = CachePrefs.instance.sessionToken.orEmpty(),
				id = id,
				key = type
			)
			handleResult(
				result,
				onSuccess = {
					_popupButton.postValue(Resource.ResourceSuccess(true))
				},
				onError = { it, _ ->
					errorEvent.postValue(ResultEvent.ErrorResource(it))
				}
			)
		}
	}

	fun getPopupWarrantyList() {
		launch {
			// With no cached token the coroutine returns before any request, so observers get
			// neither a success nor an error.
			val result = vehicleRepository.fetchPopupWarrantyRemainder(
				CachePrefs.instance.sessionToken
					?: return@launch
			)
			handleResultWithMessageData(
				result,
				onSuccess = { data, _, messageData ->
					_warrantyList.postValue(Resource.ResourceSuccess(ArrayList<WarrantyModel.DataWarranty?>(data)))
					_message.postValue(Resource.ResourceSuccess(messageData))
				},
				onError = { it, _ ->
					errorEvent.postValue(ResultEvent.ErrorResource(it))
				}
			)
		}
	}

	fun skipAllPopupWarranty() {
		launch {
			val result = vehicleRepository.skipAllPopupWarningButtons(
				sessionToken = CachePrefs.instance.sessionToken.orEmpty()
			)
			handleResult(
				result,
				onSuccess = {
					_skipAll.postValue(Resource.ResourceSuccess(true))
				},
				onError = { it, _ ->
					errorEvent.postValue(ResultEvent.ErrorResource(it))
				}
			)
		}
	}
}
