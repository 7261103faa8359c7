/*
 * Declares the service booking HTTP calls for Retrofit: dealer services, a paged booking list, one
 * booking's detail, a booking submission and a questionnaire post. Each method returns an unsent
 * Call, which the caller must execute or enqueue. Every call except the dealer service one sends
 * the user token as the token header.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking

import id.co.sellara.mitsubishimotors.features.servicebooking.model.QuestionnaireModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.SbResponseModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingDetailModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ServiceBookingDataSource {

    @GET("dealer/service")
    fun getDealerService(
    ): Call<ServiceBookingServiceModel>

    @GET("servicebooking/{id}")
    fun getDetailServiceBooking(
        @Header("token") token: String,
        @Path("id") id: Int
    ): Call<ServiceBookingDetailModel>

    /**
     * limit and offset page the list, so limit 10 with offset 20 asks for the items after the
     * first 20.
     */
    @GET("servicebooking")
    fun getServiceBooking(
        @Header("token") token: String
        , @Query("limit") limit: Int
        , @Query("offset") offset: Int
        , @Query("status") status: Int
    ): Call<ServiceBookingModel>

    @POST("servicebooking")
    fun submitServiceBooking(
        @Header("token") token: String
        , @Body body: ServiceBookingPost
    ): Call<BaseDataModel<SbResponseModel>>

    /**
     * id is a String path segment here, while the detail call takes an Int.
     */
    @POST("servicebooking/{id}/scan")
    fun requestQuestionnair(
        @Header("token") token: String,
        @Path("id") id: String
        , @Body body: QuestionnairePost
    ): Call<BaseDataModel<QuestionnaireModel>>

}
