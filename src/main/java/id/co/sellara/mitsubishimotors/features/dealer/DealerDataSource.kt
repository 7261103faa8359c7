/*
 * Declares the dealer endpoints for Retrofit: a filtered search, a detail lookup by id, adding and
 * removing a favourite, and two lookup lists. Each method returns a Call, which sends nothing
 * until the caller executes or enqueues it. The search, detail and favourite calls carry the token
 * header; the province and dealer-type lists send no token.
 */
package id.co.sellara.mitsubishimotors.features.dealer

import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerPostFavorite
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerTypeModel
import id.co.sellara.mitsubishimotors.features.dealer.model.ProvincesModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface DealerDataSource {

    /**
     * Retrofit leaves out a query parameter whose value is null, so latitude, longitude,
     * province_id, city_id and car_id vanish from the URL when null. The non-null String
     * parameters are always sent, even when empty, for example q= with nothing after it.
     */
    @GET("dealer")
    fun getDealer(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("q") query: String,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?,
        @Query("province_id") provinceId: Int?,
        @Query("city_id") cityId: Int?,
        @Query("request_from") requestForm: String,
        @Query("facility") facility: String,
        @Query("unit") unit: String,
        @Query("user_id") userID: String,
        @Query("nickname") nickname: String,
        @Query("ramadan_dealer_type") ramadhanType: String,
        @Query("service_id") serviceID: String,
        @Query("types") dealerType: String,
        @Query("car_id") carID: Int?,
        @Query("operational_days") operationalDays: String,
        @Query("operational_hour") operationalHours: String,
        @Header("token") token: String
    ): Call<DealerModel>

    /**
     * The id is placed into the path, so id 42 requests dealer/42.
     */
    @GET("dealer/{id}")
    fun getDetailDealer(
        @Path("id") id: Int,
        @Header("token") token: String
    ): Call<BaseDataModel<DealerModel.Data>>

    /**
     * Add and remove send the same DealerPostFavorite body to different paths, serialized by
     * whatever converter the Retrofit instance uses.
     */
    @POST("user/favorite_dealer/add")
    fun addFavorite(
        @Header("token") token: String,
        @Body favorite: DealerPostFavorite
    ): Call<BaseDataModel<DealerModel.Data>>

    @POST("user/favorite_dealer/remove")
    fun removeFavorite(
        @Header("token") token: String,
        @Body favorite: DealerPostFavorite
    ): Call<BaseDataModel<DealerModel.Data>>

    @GET("provinces")
    fun getProvinces(): Call<ProvincesModel>

    @GET("ramadan18/dealer_type")
    fun getRamadhanDealerType(): Call<DealerTypeModel>

}
