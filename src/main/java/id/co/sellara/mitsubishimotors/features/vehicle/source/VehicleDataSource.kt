/*
 * Declares the Retrofit API for the vehicle screens, where each method maps one endpoint path,
 * relative to the Retrofit base URL, to a typed response filled in by the configured converter.
 * Most calls carry the session token in a "token" header, but getOwnerManualByVin,
 * getOwnerManualByNameYear, getServiceBooklet and downloadPDF send none. All methods except
 * downloadPDF return a Call that the caller must execute or enqueue; downloadPDF is a suspend
 * function that returns the raw body. Some responses are wrapped in BaseDataModel and others
 * arrive as the bare model, so callers must unwrap them accordingly.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.source

import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehiclePdiPktModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesPopUpDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehcle
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehicleRevamp
import id.co.sellara.mitsubishimotors.features.vehicle.model.InsuranceBenefitModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual
import id.co.sellara.mitsubishimotors.features.vehicle.model.PDIPKTVinModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.ParamsConfirmVehicle
import id.co.sellara.mitsubishimotors.features.vehicle.model.PostDownloadAfterSles
import id.co.sellara.mitsubishimotors.features.vehicle.model.PostValidatePoliceNumber
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINResultModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.ServiceBooklet
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDigitalDocumentModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleInfographicModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclePackageModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleResponseModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.WelcomeNoteVehicleModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface VehicleDataSource {

    /**
     * The type string is sent as a query parameter, e.g. type x requests welcome-note?type=x.
     */
    @GET("welcome-note")
    fun getWelcomeNote(@Header("token") token: String, @Query("type") type: String): Call<BaseDataModel<List<WelcomeNoteVehicleModel>>>

    @Multipart
    @POST("vehicle")
    fun addEditVehicle(
        @Header("token") token: String,
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody?>,
        @Part files: MultipartBody.Part?,
    ): Call<BaseDataModel<VehicleResponseModel>>

    /**
     * The id is written into the path, e.g. id 42 requests vehicle/42, and the body is parsed
     * straight into VehicleDetailModel without the BaseDataModel wrapper.
     */
    @GET("vehicle/{id}")
    fun getDetailVehicle(@Header("token") token: String, @Path("id") id: Int): Call<VehicleDetailModel>

    @GET("vehicle/{id}/history")
    fun getDetailVehicleHistory(@Header("token") token: String, @Path("id") id: Int): Call<VehicleHistoryModel>

    /**
     * The token is nullable here and in most later methods, and Retrofit omits a header whose
     * value is null, so such a request goes out without a token.
     */
    @GET("servicebooking/refresh")
    fun apiServiceBookingRefresh(@Header("token") token: String?): Call<BaseDataModel<Boolean>>

    @POST("after-sales/download")
    fun sendDownloadAfterSales(
        @Header("token") token: String?,
        @Body params: PostDownloadAfterSles?,
    ): Call<BaseDataModel<ResponseBody>>

    @POST("warranty/search-vin")
    fun searchVIN(@Header("token") token: String, @Body params: SearchVINModel): Call<BaseDataModel<SearchVINResultModel>>

    @POST("warranty/confirm-vehicle")
    fun confirmMyVehicle(@Header("token") token: String?, @Body params: ParamsConfirmVehicle?): Call<CarDetailModel>

    @POST("warranty/pdi-file")
    fun getPDIFile(@Header("token") token: String, @Body params: PDIPKTVinModel?): Call<VehiclePdiPktModel>

    @POST("warranty/pkt-file")
    fun getPKTFile(@Header("token") token: String?, @Body params: PDIPKTVinModel?): Call<VehiclePdiPktModel>

    @HTTP(method = "DELETE", path = "vehicle", hasBody = true)
    fun deleteVehicle(@Header("token") token: String?, @Body params: DeleteVehcle?): Call<BaseDataModel<Any>>



    @Multipart
    @POST("warranty/active")
    fun activateWarranty(
        @Header("token") token: String?,
        @PartMap parts: Map<String, @JvmSuppressWildcards RequestBody?>?,
        @Part picture_car: MultipartBody.Part?
    ): Call<BaseDataModel<Any>>

    /**
     * Uploads a single file as the only multipart part, with its field name set when the caller
     * builds the Part.
     */
    @Multipart
    @POST("vehicle/batch-input")
    fun uploadBatchInput(
        @Header("token") token: String?,
        @Part file: MultipartBody.Part?
    ): Call<BaseDataModel<ResponseBody>>

    @POST("realtime-booking/validate-nopol")
    fun validatePoliceNumber(
        @Header("token") token: String?,
        @Body params: PostValidatePoliceNumber?
    ): Call<BaseDataModel<Any>>

    /**
     * After-sales data is keyed by a numeric id here, while getAfterSalesPopup keys it by a VIN
     * string.
     */
    @GET("after-sales/{id}")
    fun getAfterSales(
        @Header("token") token: String?,
        @Path("id") id: Int
    ): Call<BaseDataModel<AfterSalesDataModel>>

    @GET("after-sales/popup/{vin}")
    fun getAfterSalesPopup(
        @Header("token") token: String?,
        @Path("vin") vin: String?
    ): Call<BaseDataModel<AfterSalesPopUpDataModel>>

    @GET("owner-manual/download/{id}")
    fun sendOwnerManualToEmail(
        @Header("token") token: String?,
        @Path("id") id: Int
    ): Call<BaseDataModel<ResponseBody>>

    @GET("owner-manual/download-vehicle/{vehicleId}")
    fun sendOwnerManualVehicleIdToEmail(
        @Header("token") token: String?,
        @Path("vehicleId") vehicleId: Int
    ): Call<BaseDataModel<ResponseBody>>

    /**
     * Both owner-manual lookups hit the same path and differ only in their query parameters.
     * Retrofit drops null query values, so getOwnerManualByNameYear called with only a vin sends
     * the same query as this method but expects an unwrapped OwnerManual.
     */
    @GET("owner-manual")
    fun getOwnerManualByVin(
        @Query("vin") vin: String?
    ): Call<BaseDataModel<OwnerManual>>

    @GET("owner-manual")
    fun getOwnerManualByNameYear(
        @Query("vin") vin: String?,
        @Query("year") year: Int?,
        @Query("model") model: String?
    ): Call<OwnerManual>

    @GET("digital-audio-manual/download-vehicle/{vehicleId}")
    fun sendDownloadAudioManualToEmail(
        @Header("token") token: String?,
        @Path("vehicleId") vehicleId: Int
    ): Call<BaseDataModel<ResponseBody>>

    @GET("service-booklet/download-vehicle/{vehicleId}")
    fun sendServiceBookletVehicleIdToEmail(
        @Header("token") token: String?,
        @Path("vehicleId") vehicleId: Int
    ): Call<BaseDataModel<ResponseBody>>

    @GET("service-booklet/download/{id}")
    fun sendServiceBookletToEmail(
        @Header("token") token: String?,
        @Path("id") id: Int
    ): Call<BaseDataModel<ResponseBody>>

    /**
     * year is a non-null Int, so it is always sent, while a null model or vin is omitted; no token
     * header is attached.
     */
    @GET("service-booklet")
    fun getServiceBooklet(
        @Query("year") year: Int,
        @Query("model") model: String?,
        @Query("vin") vin: String?
    ): Call<BaseDataModel<List<ServiceBooklet>>>

    @GET("vehicle-revamp/package-information/{vehicle_id}")
    fun getPackageInformation(
        @Header("token") token: String?,
        @Path("vehicle_id") vehicle_id: Int
    ): Call<VehiclePackageModel>

    @GET("vehicle-revamp/insurance-benefit/{vehicle_id}")
    fun getInsuranceBenefit(
        @Header("token") token: String?,
        @Path("vehicle_id") vehicle_id: Int
    ): Call<InsuranceBenefitModel>

    @GET("vehicle-service-history/{vin}")
    fun getDetailVehicleServiceHistory(
        @Header("token") token: String,
        @Path("vin") vin: String,
    ): Call<VehicleHistoryModel>

    /**
     * Returns the same response type as getDetailVehicle, but under the v2 path prefix.
     */
    @GET("v2/vehicle/{id}")
    fun getDetailVehicleRevamp(
        @Header("token") token: String,
        @Path("id") id: Int
    ): Call<VehicleDetailModel>

    @GET("car/infographic/{vehicle_id}")
    fun getInfographic(
        @Header("token") token: String?,
        @Path("vehicle_id") vehicleId: Int
    ): Call<VehicleInfographicModel>

    @GET("v2/vehicle-revamp/digital-document/{vehicle_id}")
    fun getDigitalDocument(
        @Header("token") token: String?,
        @Path("vehicle_id") vehicleId: Int
    ): Call<VehicleDigitalDocumentModel>

    /**
     * Unlike the GET-based email download calls above, this one posts its parameters as a
     * DigitalDocumentPost body instead of path segments.
     */
    @POST("vehicle-revamp/digital-document/download")
    fun sendDownloadAudioManualToEmailV2(
        @Header("token") token: String?,
        @Body params: OwnerManual.DigitalDocumentPost
    ): Call<BaseDataModel<ResponseBody>>

    /**
     * Takes the same DeleteVehicleRevamp payload as deleteVehicleRevamp, but as a POST whose
     * response is parsed into VehiclePdiPktModel.
     */
    @POST("share-vin/vehicle/set-owner")
    fun setOwnerBeforeDeleteVin(
        @Header("token") token: String?,
        @Body params: DeleteVehicleRevamp?
    ): Call<VehiclePdiPktModel>

    @HTTP(method = "DELETE", path = "share-vin/vehicle/delete", hasBody = true)
    fun deleteVehicleRevamp(@Header("token") token: String?, @Body params: DeleteVehicleRevamp?): Call<BaseDataModel<Any>>

    /**
     * Both path segments are filled in, e.g. type "a" and id 7 give .../download/a/7.
     */
    @GET("vehicle-revamp/package-information/download/{type}/{vehicle_id}")
    fun sendSmartPackageToEmail(
        @Header("token") token: String?,
        @Path("type") type: String?, @Path("vehicle_id") vehicleId: Int
    ): Call<BaseDataModel<ResponseBody>>

    @Streaming
    @GET
    suspend fun downloadPDF(@Url url: String?) : ResponseBody
}
