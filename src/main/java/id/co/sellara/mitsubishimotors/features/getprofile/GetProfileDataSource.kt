/*
 * Declares Retrofit endpoints for reading the user profile and for the delete-account OTP
 * requests; each method returns an unexecuted Call that the caller must execute or enqueue. Paths
 * are relative, so they resolve against the base URL of the Retrofit instance that creates this
 * interface.
 */
package id.co.sellara.mitsubishimotors.features.getprofile

import id.co.sellara.mitsubishimotors.features.getprofile.model.CheckValidationStatus
import id.co.sellara.mitsubishimotors.features.getprofile.model.PostOTPDeleteAccount
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.getprofile.model.ShareVinDeleteAccount
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface GetProfileDataSource {

    @GET("user/")
    fun getProfile(@Header("token") token: String): Call<ProfileModel>

    @POST("otp/validation-status")
    fun checkValidationStatus(@Body request:CheckValidationStatus): Call<BaseDataModel<Any>>

    /**
     * When value is null, Retrofit leaves the otp_type query parameter out of the request
     * entirely.
     */
    @GET("user/delete-account-request")
    fun getRequestDeleteAccount(@Header("token") token: String, @Query("otp_type") value: String?): Call<BaseDataModel<Any>>

    @GET("share-vin/user/delete-account")
    fun getRequestDeleteAccountShareVin(@Header("token")token:String):Call<ShareVinDeleteAccount>

    @POST("otp/delete-account-verification")
    fun postRequestDeleteAccount(@Header("token") token: String, @Body request:PostOTPDeleteAccount): Call<BaseDataModel<Any>>

}
