/*
 * Activates a vehicle warranty by sending the VIN, the cached profile's name and phone, and a
 * signature image as a multipart request. activateWarranty shows loading, builds a salt string
 * from the same three fields, wraps each field and the salt as text parts, and calls the
 * repository with the session token. Success posts true to warranty, and each failure kind posts
 * an error event.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.ActivateWarrantyModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import java.io.File
import okhttp3.MultipartBody
import unnamed.ResultEvent.ErrorMessage
import unnamed.ResultEvent.ErrorResource

class VehicleSignatureViewModel(private val repository: VehicleApi) : SessionViewModel(
    UserSession.instance.sessionToken, UserSession.instance) {

    /**
     * Read once at construction. It is null when no data is cached, and the cast throws if the
     * cache holds another type.
     */
    val fullname = (UserSession.instance.cachedData as ProfileModel.Data?)?.fullname

    val phone = (UserSession.instance.cachedData as ProfileModel.Data?)?.phone

    /** The signer's name heads the signature image's file name. */
    val signatureFilePrefix get() = fullname

    private val mutableWarranty = MutableLiveData<Boolean?>()

    val warranty: LiveData<Boolean?>
        get() = mutableWarranty

    suspend fun activateWarranty(vin: String, signaturePath: String) {
        showLoading()
        runWithToken { token ->
            val salt = JsonHelper.toSaltString(ArrayUtils.toArrayList(
                ModelSalt("vin", vin), ModelSalt("name", fullname), ModelSalt("phone", phone)
            ))

            val data = ActivateWarrantyModel(vin, fullname, phone, c = salt)
            // A null field maps to a null body; it is not dropped from the map.
            val bodyMap = mapOf(
                "vin" to data.vin?.let {
                    RequestEncoder.createTextRequestBody(it) },
                "name" to data.name?.let {
                    RequestEncoder.createTextRequestBody(it) },
                "phone" to data.phone?.let {
                    RequestEncoder.createTextRequestBody(it) },
                "c" to RequestEncoder.createTextRequestBody(salt)
            )

            // The part's file name is the path's last segment, and the image body is built again
            // from the same path.
            val signature = File(signaturePath).let {
                MultipartBody.Part.createFormData(
                    "signature_file", it.name, RequestEncoder.createImageRequestBody(signaturePath)
                )
            }

            when (val result = repository.activateWarranty2(
                token, bodyMap, signature
            )) {
                is ApiResult.Success -> {
                    mutableWarranty.postValue(true)
                }
                is ApiResult.ApiFailure -> {
                    errorEvent.postValue(ErrorResource(result.error.toString()))
                }
                is ApiResult.ApiException -> {
                    errorEvent.postValue(ErrorMessage(result.exception.message))
                }
                is ApiResult.ApiTokenExpired -> {
                    errorEvent.postValue(ErrorResource("Token Expired"))
                }
                is ApiResult.ApiError -> {
                    errorEvent.postValue(ErrorMessage(result.throwable.message))
                }
            }

            // This runs after every result branch, so loading ends whatever the outcome, unless
            // the repository call throws.
            hideLoading()
        }
    }
}
