/*
 * Repository whose calls each run one data-source request inside executeSafely from ApiCallHelper,
 * which is built with the network state manager. updateProfile turns optional local file paths for
 * two images into multipart parts and sends them with the token and text fields. The other calls
 * forward their arguments to the data source as given.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.profile.EditProfileDataSource
import id.co.sellara.mitsubishimotors.features.profile.model.ActivCodePostModel
import id.co.sellara.mitsubishimotors.features.profile.model.ConfirmActCodePostModel
import id.co.sellara.mitsubishimotors.features.profile.model.ProvincesModel
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EditProfileRepository(
    private val editProfileDataSource: EditProfileDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {
    suspend fun updateProfile(
        token: String,
        requestMapOf: Map<String, RequestBody>,
        photo: String?,
        ktpPhoto: String?
    ) = executeSafely {
        // A null path gives a null file and, down the chain, a null body and a null part, so
        // either image can be left out of the request.
        val photoFile = if (photo != null) File(photo) else null
        val docFile = if (ktpPhoto != null) File(ktpPhoto) else null

        val photoFileRequestBody = photoFile?.let { RequestBody.create("image/*".toMediaTypeOrNull(), it) }
        val docFileRequestBody = docFile?.let { RequestBody.create("image/*".toMediaTypeOrNull(), it) }

        val photoPart =
            photoFileRequestBody?.let {
                // The form-field names photo and ktp_image, together with each file's own name,
                // are what the server receives for the two parts.
                MultipartBody.Part.createFormData(
                    "photo",
                    photoFile?.name,
                    it
                )
            }
        val docPart =
            docFileRequestBody?.let {
                MultipartBody.Part.createFormData(
                    "ktp_image",
                    docFile?.name,
                    it
                )
            }

        // The parts go to the data source even when null, alongside the text fields in
        // requestMapOf.
        editProfileDataSource.updateProfile(
            token,
            requestMapOf,
            photoPart,
            docPart
        )
    }

    suspend fun requestActivationCode(
        token: String,
        requestActCode: ActivCodePostModel
    ) = executeSafely {
        editProfileDataSource.sendVerificationCode(token, requestActCode)
    }

    suspend fun confirmActivationCode(
        token: String, requestCfmActCode: ConfirmActCodePostModel
    ) = executeSafely {
        editProfileDataSource.confirmVerificationCode(token, requestCfmActCode)
    }

    suspend fun fetchProvinces() = executeSafely {
        editProfileDataSource.getProvinces()
    }
}
