/*
 * Retrofit service for profile editing: fetching provinces, requesting and confirming a
 * verification code, and a multipart profile update. Each method returns a Call that the caller
 * must execute or enqueue. Authenticated calls send the token in a "token" header.
 */
package id.co.sellara.mitsubishimotors.features.profile

import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.profile.model.ActivCodePostModel
import id.co.sellara.mitsubishimotors.features.profile.model.ConfirmActCodePostModel
import id.co.sellara.mitsubishimotors.features.profile.model.ProvincesModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface EditProfileDataSource{
    /**
     * Takes no token, so the province list is fetched without the header.
     */
    @GET("provinces")
    fun getProvinces(): Call<ProvincesModel>

    /**
     * The token is nullable; Retrofit leaves out a header whose value is null.
     */
    @POST("user/code")
    fun sendVerificationCode(@Header("token") token : String?, @Body body : ActivCodePostModel): Call<BaseDataModel<Any>>

    /**
     * ConfirmActCodePostModel is serialized as the request body by the Retrofit converter.
     */
    @POST("user/codeactivation")
    fun confirmVerificationCode(@Header("token") token : String?, @Body body : ConfirmActCodePostModel): Call<BaseDataModel<Any>>

    /**
     * Text fields go in the part map. A null file part is left out of the request.
     */
    @Multipart
    @POST("user")
    fun updateProfile(
            @Header("token") token : String,
            @PartMap map : Map<String, @JvmSuppressWildcards RequestBody>,
            @Part filePof : MultipartBody.Part?,
            @Part signature : MultipartBody.Part?
    ):Call<ProfileModel>


}
