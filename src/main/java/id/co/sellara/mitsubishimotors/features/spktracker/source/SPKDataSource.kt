/*
 * Declares the Retrofit HTTP calls for SPK tracking: search, tracking, history, delivery
 * confirmation, cancellation, PDI file lookup, PDF download and a multipart warranty request.
 * Every call except downloadPDF returns an unstarted Call wrapping BaseDataModel, so the caller
 * chooses to enqueue or execute it. Every call except downloadPDF also sends a string in the
 * "token" header.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.source

import id.co.sellara.mitsubishimotors.features.spktracker.model.PDIModule
import id.co.sellara.mitsubishimotors.features.spktracker.model.PDIResultModule
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKConfrimDeliveryResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKNumberModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackerSearchResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackingResultModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url

interface SPKDataSource {
    @POST("spk-tracker/search")
    fun searchSPK(@Header("token") token : String, @Body spkNumber: SPKNumberModel) : Call<BaseDataModel<SPKTrackerSearchResultModel>>

    @POST("spk-tracker/tracking")
    fun trackingSPK(@Header("token") token : String, @Body spkNumber: SPKNumberModel) : Call<BaseDataModel<SPKTrackingResultModel>>

    @GET("spk-tracker/history")
    fun historySPK(@Header("token") token : String) : Call<BaseDataModel<List<SPKTrackerSearchResultModel>>>

    /**
     * The orderId argument is sent in the same "token" header that the other calls use.
     */
    @POST("spk-tracker/confirm-delivery")
    fun confirmDeliverySPK(@Header("token") orderId : String, @Body spkNumber: SPKNumberModel) : Call<BaseDataModel<SPKConfrimDeliveryResultModel>>

    @POST("warranty/pdi-file")
    fun getPDI(@Header("token") orderId : String, @Body pdi: PDIModule) : Call<BaseDataModel<PDIResultModule>>

    /**
     * A GET request in which the id argument replaces {spkId} in the path.
     */
    @GET("spk-tracker/cancel/{spkId}")
    fun cancelSPK(@Header("token") orderId : String, @Path("spkId") id : String, ) : Call<BaseDataModel<Any>>

    @GET("spk-tracker/cancel-detail/{spkDetailId}")
    fun cancelSPKDetail(@Header("token") orderId : String, @Path("spkDetailId") spkDetailId : String) : Call<BaseDataModel<Any>>

    @GET
    @Streaming
    suspend fun downloadPDF(@Url fileUrl: String?) : ResponseBody

    @Multipart
    @POST("spk-tracker/active-warranty")
    fun apiSpkWarrantyRequest(
        @Header("token") token: String,
        @PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part): Call<BaseDataModel<Any>>


}
