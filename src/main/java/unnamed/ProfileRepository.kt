/*
 * Thin repository over GetProfileDataSource. Each suspend method forwards its arguments to one
 * data-source call wrapped in executeSafely, which comes from ApiCallHelper and is built with the
 * given NetworkStateManager. Only checkValidation declares ApiResult<*> as its return type; the
 * others take whatever type executeSafely returns.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getprofile.GetProfileDataSource
import id.co.sellara.mitsubishimotors.features.getprofile.model.CheckValidationStatus
import id.co.sellara.mitsubishimotors.features.getprofile.model.PostOTPDeleteAccount

class ProfileRepository(
    private val profileDataSource: GetProfileDataSource,
    stateManager: NetworkStateManager,
): ApiCallHelper(stateManager) {

    suspend fun checkValidation(status: CheckValidationStatus): ApiResult<*> {
        return executeSafely { profileDataSource.checkValidationStatus(status) }
    }

    suspend fun getProfile2(userId: String) = executeSafely { profileDataSource.getProfile(userId) }

    suspend fun requestDeleteAccount(userId: String, email: String?) =
        executeSafely { profileDataSource.getRequestDeleteAccount(userId, email) }

    suspend fun requestDeleteAccountShareVin(userId: String) =
        executeSafely { profileDataSource.getRequestDeleteAccountShareVin(userId) }

    suspend fun postDeleteAccount(email:String, otpModel: PostOTPDeleteAccount) =
        executeSafely { profileDataSource.postRequestDeleteAccount(email, otpModel) }

}
