/*
 * Declares Retrofit endpoints for owner manuals: two lookups by year and model, one that fetches
 * the available filter values, and one that sends a manual by email. Each method returns an
 * unexecuted Call that the caller must enqueue or execute.
 */
package id.co.sellara.mitsubishimotors.features.user_manual.source

import id.co.sellara.mitsubishimotors.features.user_manual.model.UserManualModel
import id.co.sellara.mitsubishimotors.features.user_manual.model.UserManualModelFilter
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface UserManualDataSource {
    /**
     * Retrofit leaves a null year or model out of the query string, so either filter may be
     * omitted.
     */
    @GET("owner-manual")
    fun getOwnerManualByYearAndModel(
        @Query("year") year: Int?,
        @Query("model") model: String?
    ): Call<UserManualModel>

    @GET("v2/owner-manual")
    fun getOwnerManualByYearAndModelV2(
        @Query("year") year: Int?,
        @Query("model") model: String?
    ): Call<UserManualModel>

    @GET("owner-manual/filter-value")
    fun getOwnerManualFilter(): Call<UserManualModelFilter>

    /**
     * The manual id fills the {id} path segment, and the token goes in a header literally named
     * token.
     */
    @GET("v2/owner-manual/download/{id}")
    fun sendOwnerManualToEmail(
        @Header("token") token: String,
        @Path("id") idManual: String
    ):Call<BaseDataModel<ResponseBody>>
}
