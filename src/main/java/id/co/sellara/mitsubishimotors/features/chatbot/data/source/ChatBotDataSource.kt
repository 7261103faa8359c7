/*
 * Declares Retrofit endpoints for the chatbot. The three location calls go to absolute Google Maps
 * URLs, which override the client's base URL. The car, promo and event detail calls use relative
 * paths resolved against that base URL. The location calls are suspend functions that return the
 * parsed body directly. The detail calls return a Call that the caller must execute or enqueue.
 */
package id.co.sellara.mitsubishimotors.features.chatbot.data.source

import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import unnamed.LocationSearchResponse

interface ChatBotDataSource {
    /**
     * Returns Any, so the shape of the geocoding result depends on the converter, and callers must
     * inspect it.
     */
    @GET("https://maps.googleapis.com/maps/api/geocode/json?")
    suspend fun getCurrentLocationInformation(@Query("latlng") latlng : String,
                              @Query("sensor") sensor : String,
                              @Query("key") key : String) : Any

    @GET("https://maps.googleapis.com/maps/api/place/nearbysearch/json?")
    suspend fun getNearestLocationFromCurrent(@Query("location") location : String,
                              @Query("radius") radius : String,
                              @Query("key") key : String) : Any

    @GET("https://maps.googleapis.com/maps/api/geocode/json?")
    suspend fun searchLocation(@Query("address") address : String,
                               @Query("key") key: String) : LocationSearchResponse

    @GET("car/{id}")
    fun getDetailCar(@Path("id") id : String) : Call<BaseDataModel<CarModel.Data>>

    @GET("promo/{id}")
    fun getDetailPromo(@Path("id") id : String) : Call<BaseDataModel<BannerModel.Data>>

    @GET("event/{id}")
    fun getDetailEvent(@Path("id") id : String) : Call<BaseDataModel<EventModel.Data>>
}
