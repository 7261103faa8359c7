/*
 * Declares Retrofit POST calls for the register flow: email and social sign-up, OTP generation,
 * OTP verification and a validation-status check. Each method returns an unexecuted Call, so the
 * caller chooses whether to run it synchronously or enqueue it.
 */
package id.co.sellara.mitsubishimotors.features.register

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.register.model.PostRegValidation
import id.co.sellara.mitsubishimotors.features.register.model.PostRegister
import id.co.sellara.mitsubishimotors.features.register.model.PostRegisterOtp
import id.co.sellara.mitsubishimotors.features.register.model.PostRegisterSocialMedia
import id.co.sellara.mitsubishimotors.features.register.model.RegisterOtpModel
import id.co.sellara.mitsubishimotors.features.register.model.ValidationStatusRegisterModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface RegisterDataSource {

    @POST("user/register")
    fun register(@Body register: PostRegister): Call<ProfileModel>

    @POST("user/login_social_media")
    fun registerSocial(@Body register: PostRegisterSocialMedia): Call<ProfileModel>

    @POST("otp/verification")
    fun otpRegisterValidation(@Body otp: PostRegValidation): Call<ProfileModel>

    /**
     * The response wraps RegisterOtpModel, so the remaining count comes back with the generated
     * OTP.
     */
    @POST("otp/generate/register")
    fun otpRegister(@Body otp: PostRegisterOtp): Call<BaseDataModel<RegisterOtpModel>>

    /**
     * The payload type is Any, so only the BaseDataModel wrapper carries typed fields.
     */
    @POST("otp/validation-status")
    fun checkValidationOTP(@Body otp: ValidationStatusRegisterModel): Call<BaseDataModel<Any>>
}
