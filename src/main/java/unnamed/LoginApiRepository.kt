/*
 * Exposes the login, OTP, password reset, validation status and sliding information calls as
 * suspend functions. Each one passes its argument unchanged to the matching LoginDataSource method
 * and wraps that call in executeSafely, inherited from ApiCallHelper, which is built with the
 * supplied NetworkStateManager. Callers therefore receive an ApiResult2 of the data source's
 * value, and must call these from a coroutine.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.login.data.LoginDataSource
import id.co.sellara.mitsubishimotors.features.login.model.LoginModel
import id.co.sellara.mitsubishimotors.features.login.model.LoginOTPModel
import id.co.sellara.mitsubishimotors.features.login.model.LoginOtpParamsModel
import id.co.sellara.mitsubishimotors.features.login.model.PostForgotPasswordModel
import id.co.sellara.mitsubishimotors.features.login.model.PostLoginSocialMedia
import id.co.sellara.mitsubishimotors.features.login.model.SlidingInformationModel
import id.co.sellara.mitsubishimotors.features.login.model.ValidateOtpParamsModel
import id.co.sellara.mitsubishimotors.features.login.model.ValidationStatusModel

class LoginApiRepository(
    private val dataSource: LoginDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {
    suspend fun checkValidationStatus(model: ValidationStatusModel): ApiResult2<LoginOTPModel> {
        return executeSafely { dataSource.checkValidationStatus(model) }
    }
    suspend fun userForgotPassword(model: PostForgotPasswordModel): ApiResult2<Any> {
        return executeSafely { dataSource.userForgotPassword(model) }
    }
    /**
     * The String argument is passed to the data source unchanged, and the result is a list of
     * sliding information items.
     */
    suspend fun getSlidingInformation(model: String): ApiResult2<List<SlidingInformationModel.Data>> {
        return executeSafely { dataSource.getSlidingInformation(model) }
    }
    /**
     * Password login and the social media and OTP validation calls below all produce the same
     * ProfileModel.Data result type.
     */
    suspend fun login(model: LoginModel.PostLogin): ApiResult2<ProfileModel.Data> {
        return executeSafely { dataSource.login(model) }
    }
    suspend fun loginSocialMedia(model: PostLoginSocialMedia): ApiResult2<ProfileModel.Data> {
        return executeSafely { dataSource.loginSocialMedia(model) }
    }
    suspend fun loginWithOtp(model: LoginOtpParamsModel): ApiResult2<LoginOTPModel> {
        return executeSafely { dataSource.loginWithOtp(model) }
    }
    suspend fun validateOtp(model: ValidateOtpParamsModel): ApiResult2<ProfileModel.Data> {
        return executeSafely { dataSource.validateOtp(model) }
    }
}
