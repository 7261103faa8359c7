/*
 * Declares the Retrofit endpoints for the real-time service booking flow. They cover listing,
 * fetching, creating and updating bookings, looking up service types, accessories, cost estimates,
 * dealers, recommendations and advisors, and submitting a booking or questionnaire. Each method
 * only builds a Call, and no request is sent until the caller executes or enqueues it. All but two
 * endpoints send a "token" header that the caller supplies on every call; the disclaimer and
 * dealer-service lookups send no header.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.source

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CreateBookingResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnaireModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeBookingDisclaimerModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeServiceBookingModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCostEstimationPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbDealerSuggestionPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceAdvisorPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceTypePostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.SbResponseModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingDetailModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingPost
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface RealtimeServiceBookingDataSource {

    /**
     * Takes no parameters and sends no token header.
     */
    @GET("realtime-booking/disclaimer")
    fun getRealtimeBookingDisclaimer(): Call<RealtimeBookingDisclaimerModel>

    /**
     * The limit and offset values go into the query string as given, so paging is driven by the
     * caller advancing offset, and status filters by its numeric value.
     */
    @GET("servicebooking")
    fun getServiceBooking(
        @Header("token") token: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("status") status: Int
    ): Call<RealtimeServiceBookingModel>

    /**
     * The Int id is substituted into the path, so id 42 requests realtime-booking/42.
     */
    @GET("realtime-booking/{id}")
    fun getDetailServiceBooking(
        @Header("token") token: String,
        @retrofit2.http.Path("id") id: Int
    ): Call<ServiceBookingDetailModel>

    /**
     * The body is serialized by whichever converter the Retrofit instance uses.
     */
    @POST("realtime-booking/create")
    fun postRTBCreate(
        @Header("token") token: String,
        @Body body: RtbCreateBookingPostModule
    ): Call<CreateBookingResultModel>

    /**
     * This reuses the create body type, but here the id is a String placed into the path as is,
     * unlike the Int id of the detail call.
     */
    @POST("realtime-booking/update/{id}")
    fun updateRTBCreate(
        @Header("token") token: String,
        @retrofit2.http.Path("id") id: String,
        @Body body: RtbCreateBookingPostModule
    ): Call<CreateBookingResultModel>

    /**
     * Sends no token header, like the disclaimer call.
     */
    @GET("dealer/service")
    fun getDealerService(): Call<ServiceBookingServiceModel>

    /**
     * Service type, accessory and service recommendation lookups all post the same
     * RtbServiceTypePostModule body, so changing that class changes all three requests.
     */
    @POST("realtime-booking/service-type")
    fun postRealtimeServiceType(
        @Header("token") token: String,
        @Body body: RtbServiceTypePostModule
    ): Call<RTBServiceTypeResultModel>

    @POST("realtime-booking/accessory")
    fun postAccessories(
        @Header("token") token: String,
        @Body body: RtbServiceTypePostModule
    ): Call<CarAccessoriesResultModel>

    /**
     * Returns the estimate for the posted RtbCostEstimationPostModule body.
     */
    @POST("realtime-booking/cost-estimation")
    fun postCostEstimation(
        @Header("token") token: String,
        @Body body: RtbCostEstimationPostModule
    ): Call<RTBCostEstimationResultModel>

    /**
     * Each dealer-suggestion request needs its own RtbDealerSuggestionPostModule body.
     */
    @POST("realtime-booking/dealer-suggestion")
    fun postDealerSuggestion(
        @Header("token") token: String,
        @Body body: RtbDealerSuggestionPostModule
    ): Call<DealerSuggestionResultModel>

    @POST("realtime-booking/service-recommendation")
    fun postServiceRecommendation(
        @Header("token") token: String,
        @Body body: RtbServiceTypePostModule
    ): Call<RTBServiceRecommendationResult>

    /**
     * Returns advisor results for the posted RtbServiceAdvisorPostModule body.
     */
    @POST("realtime-booking/service-advisor")
    fun postServiceAdvisor(
        @Header("token") token: String,
        @Body body: RtbServiceAdvisorPostModule
    ): Call<ServiceTypeAdvisorResultModel>

    /**
     * This posts to the same path that getServiceBooking reads with GET. Unlike the
     * realtime-booking calls, its response is wrapped in BaseDataModel.
     */
    @POST("servicebooking")
    fun submitServiceBooking(
        @Header("token") token: String,
        @Body body: ServiceBookingPost
    ): Call<BaseDataModel<SbResponseModel>>

    /**
     * The String id fills the path, so id "7" posts the QuestionnairePost body to
     * servicebooking/7/scan.
     */
    @POST("servicebooking/{id}/scan")
    fun requestQuestionnair(
        @Header("token") token: String,
        @retrofit2.http.Path("id") id: String,
        @Body body: QuestionnairePost
    ): Call<BaseDataModel<QuestionnaireModel>>

}
