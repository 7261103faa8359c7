/*
 * Looks up the tracking status of an SPK number and publishes it through trackingResult, or posts
 * an error event. trackingSPK shows loading and then, inside runWithToken, builds a request from
 * the number and a salt string and calls the repository. It maps each ApiResult case either to the
 * result LiveData or to an error event, then hides loading.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKNumberModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackingResultModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

class SPKConfirmDeliveryViewModel(
    private val repository: SpkRemoteRepository
) : SessionViewModel(UserSession.instance.sessionToken, UserSession.instance) {
    private val mutableResult = MutableLiveData<SPKTrackingResultModel>()
    /**
     * Observers get a read-only view, while only this class posts values.
     */
    val trackingResult: LiveData<SPKTrackingResultModel> = mutableResult

    suspend fun trackingSPK(spkNumber: String) {
        this.showLoading()
        this.runWithToken { token ->
            val saltList = arrayListOf(ModelSalt("spk_number", spkNumber))
            // The salt list has one entry keyed spk_number, and its serialised form is sent as the
            // model's c field.
            val saltJson = JsonHelper.toSaltString(saltList)

            val modelSPKTrack = SPKNumberModel(spk_number = spkNumber, c = saltJson)
            when(val result = repository.trackSpk(token, modelSPKTrack)) {
                is ApiResult.Success -> {
                    // postValue is used because it may be called off the main thread; an observer
                    // sees only the latest value posted.
                    mutableResult.postValue(result.data)
                }
                is ApiResult.ApiFailure -> {
                    this.errorEvent.postValue(ResultEvent.ErrorResource(result.errorBody.toString()))
                }
                is ApiResult.ApiTokenExpired -> {
                    this.errorEvent.postValue(ResultEvent.ErrorResource("Token Expired"))
                }
                is ApiResult.ApiException -> {
                    this.errorEvent.postValue(ResultEvent.ErrorMessage(result.exception.message))
                }
                is ApiResult.ApiError -> {
                    this.errorEvent.postValue(ResultEvent.ErrorMessage(result.throwable.message))
                }
            }
            // This sits after the when inside the runWithToken block, so every ApiResult branch
            // reaches it once that block runs to its end.
            this.hideLoading()
        }
    }
}

/** The name the order-tracker screens take this view model by. */
typealias SpkConfirmDeliveryViewModel = SPKConfirmDeliveryViewModel
