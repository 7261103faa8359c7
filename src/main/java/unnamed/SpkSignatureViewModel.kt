/*
 * Sends a warranty request built from a signature image plus the VIN and SPK detail id, then
 * publishes Success on state. The parts are built first; the repository call then runs inside a
 * coroutine between showLoading and handleResultAndLoading.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import java.io.File
import okhttp3.MultipartBody
import kotlinx.coroutines.launch

class SpkSignatureViewModel(
    private val repository: SpkRemoteRepository
) : BaseViewModel() {

    sealed class WarrantyState {
        object Success : WarrantyState()
    }

    /**
     * This is the private writable source behind state, and it is written only from the success
     * callback below.
     */
    private var mutableState = MutableLiveData<WarrantyState>()
    val state: LiveData<WarrantyState> = mutableState

    fun requestWarranty(
        signaturePath: String,
        vin: String,
        spkDetailId: String
    ) {
        val imageFile = File(signaturePath)

        val fileBody = RequestEncoder.createImageRequestBody(signaturePath)
        val images = MultipartBody.Part.createFormData(
            "signature_file",
            imageFile.name,
            fileBody
        )

        val vinRequest = RequestEncoder.createTextRequestBody(vin)
        val spkDetailIdRequest = RequestEncoder.createTextRequestBody(spkDetailId)

        // The same two fields become one string sent as the "c" part, so this list must stay in
        // step with the request map keys.
        val list = arrayListOf(
            ModelSalt("vin", vin),
            ModelSalt("spk_detail_id", spkDetailId)
        )
        val salt = list.toSaltString()

        val saltRequest = RequestEncoder.createTextRequestBody(salt)

        val request = mapOf(
            "vin" to vinRequest,
            "spk_detail_id" to spkDetailIdRequest,
            "c" to saltRequest
        )

        launch {
            showLoading()
            // If no session token is stored, the !! throws before any request is sent.
            val response =
                repository.apiWarrantyRequest(CachePrefs.instance.getSessionToken()!!, request, images)

            handleResultAndLoading(response) {
                // postValue also works off the main thread.
                mutableState.postValue(WarrantyState.Success)
                hideLoading()
            }
        }
    }
}
