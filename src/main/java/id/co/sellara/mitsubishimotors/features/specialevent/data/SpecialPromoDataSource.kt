/*
 * Retrofit service declaring GET endpoints for vehicles and special promos. Each method returns an
 * unexecuted Call that the caller must execute or enqueue, with the request built from the
 * annotations.
 */
package id.co.sellara.mitsubishimotors.features.specialevent.data

import id.co.sellara.mitsubishimotors.features.specialevent.model.CheckVehicle
import id.co.sellara.mitsubishimotors.features.specialevent.model.SpecialPromoModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface SpecialPromoDataSource {
    /**
     * Only endpoint sending the token header; limit and offset page the vehicle list.
     */
    @GET("vehicle")
    fun getVehicle(@Header("token") token: String,
                   @Query("limit") limit: Int,
                   @Query("offset") offset: Int
    ) : Call<CheckVehicle>

    @GET("specialpromo")
    fun specialPromo(@Query("type") type: String) : Call<SpecialPromoModel>

    @GET("specialpromo/{id}")
    fun specialPromoByID(@Path("id") id: Int) : Call<BaseDataModel<SpecialPromoModel.Data>>

    /**
     * Same path as specialPromo plus coordinates; they are sent as strings, so callers choose the
     * formatting.
     */
    @GET("specialpromo")
    fun specialPromoByLoc(@Query("type") type: String, @Query("latitude") latitude: String, @Query("longitude") longitude: String) : Call<SpecialPromoModel>

}
