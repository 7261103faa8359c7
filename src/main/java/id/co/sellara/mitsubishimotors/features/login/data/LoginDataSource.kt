/*
 * Declares the Retrofit calls for login: password and social-media login, forgot password, slider
 * info, and OTP generation, verification and status. Each method returns a Call that has not run
 * yet, so the caller decides whether to enqueue it or execute it. Request bodies are model
 * objects, and getSlidingInformation is the only call that sends a token header.
 */
package id.co.sellara.mitsubishimotors.features.login.data

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.login.model.LoginModel
import id.co.sellara.mitsubishimotors.features.login.model.LoginOTPModel
import id.co.sellara.mitsubishimotors.features.login.model.LoginOtpParamsModel
import id.co.sellara.mitsubishimotors.features.login.model.PostForgotPasswordModel
import id.co.sellara.mitsubishimotors.features.login.model.PostLoginSocialMedia
import id.co.sellara.mitsubishimotors.features.login.model.SlidingInformationModel
import id.co.sellara.mitsubishimotors.features.login.model.ValidateOtpParamsModel
import id.co.sellara.mitsubishimotors.features.login.model.ValidationStatusModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface LoginDataSource {
    @POST("user/login")
    fun login (
        @Body postLogin: LoginModel.PostLogin
    ): Call<ProfileModel>

    @POST("user/login_social_media")
    fun loginSocialMedia (
        @Body postLoginSocialMedia : PostLoginSocialMedia
    ) : Call<ProfileModel>

    @POST("user/forgetpassword")
    fun userForgotPassword (
        @Body postForgotPasswordModel: PostForgotPasswordModel
    ) : Call<BaseDataModel<Any>>

    /**
     * The type query is fixed in the path, so every call asks for the After-Registration sliders.
     */
    @GET("slider-information?type=After-Registration")
    fun getSlidingInformation (@Header("token") authHeader: String) : Call<SlidingInformationModel>

    @POST("otp/generate")
    fun loginWithOtp (@Body paramsModel: LoginOtpParamsModel) : Call<BaseDataModel<LoginOTPModel>>

    /**
     * Like both login calls, verification answers with a ProfileModel, so a passed OTP check gives
     * the same result type as a password login.
     */
    @POST("otp/verification")
    fun validateOtp (@Body paramsModel: ValidateOtpParamsModel) : Call<ProfileModel>

    @POST("otp/validation-status")
    fun checkValidationStatus (@Body validationStatusModel: ValidationStatusModel) : Call<BaseDataModel<LoginOTPModel>>
}
