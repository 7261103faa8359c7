/*
 * Declares Retrofit HTTP endpoints for the vehicle feature: the car catalogue and car detail, the
 * user's vehicle lists, police-number validation, brochures, filter values, warranty reminder
 * popups, and share-VIN members, requests and vehicles. Each method returns a Call that has not
 * yet run, so the caller must execute or enqueue it. Paths are resolved against the base URL of
 * the Retrofit instance that creates this interface. Every endpoint except getCar and detailCar
 * sends a "token" header, and most responses are wrapped in BaseDataModel, with Any as the payload
 * type for several of them.
 */
package id.co.sellara.mitsubishimotors.features.getvehicle

import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.FilterModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostShareVinRequestModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostValidatePoliceNumberGetVehicle
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinRequestModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface GetVehicleDataSource {
    /**
     * limit and offset page through the catalogue. Retrofit leaves out a query parameter whose
     * value is null, so getCar(10, 20, null, null) requests car?limit=10&offset=20 without version
     * or flag.
     */
    @GET("car")
    fun getCar(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("version") version: String?,
        @Query("flag") flag: String?
    ): Call<CarModel>

    /**
     * Unlike getCar, this list needs the token header. It pages by limit/offset, while the
     * share-vin lists page by page/per_page.
     */
    @GET("vehicle")
    fun getVehicle(
        @Header("token") token: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Call<VehicleModel>

    @GET("realtime-booking/vehicle")
    fun getVehicleRTB(@Header("token") token: String): Call<VehicleModel>

    @POST("realtime-booking/validate-nopol")
    fun validatePoliceNumber(
        @Header("token") token: String,
        @Body body: PostValidatePoliceNumberGetVehicle
    ): Call<BaseDataModel<Any>>

    /**
     * car_id fills the path segment and type is sent as a query, so carId 5 with type t requests
     * car/brosur/5?type=t.
     */
    @GET("car/brosur/{car_id}")
    fun getBrochure(
        @Header("token") token: String,
        @Path("car_id") carId: Int,
        @Query("type") type: String
    ): Call<BaseDataModel<Any>>

    @GET("car/{id}")
    fun detailCar(@Path("id") id: Int): Call<CarDetailModel>

    @GET("vehicle-revamp/filter-value")
    fun getFilterDialogVehicleRevamp(@Header("token") token: String): Call<FilterModel>

    /**
     * orderBy, orderType and search are non-null, so they are always sent. Each nullable filter id
     * is dropped from the URL when null, so passing null for all four applies no model, color,
     * year or warranty filter.
     */
    @GET("v2/vehicle")
    fun getVehicle2(
        @Header("token") token: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("order_by") orderBy: String,
        @Query("order_type") orderType: String,
        @Query("search") search: String,
        @Query("car_id") selectedModelId: Int?,
        @Query("color_id") selectedColorId: Int?,
        @Query("production_year") selectedYear: Int?,
        @Query("warranty_status") selectedWarrantyStatus: Int?
    ): Call<VehicleModel>

    @GET("warranty-reminder")
    fun getPopupWarrantyRemainder(@Header("token") token: String): Call<WarrantyModel>

    /**
     * Both the reminder id and the action type are path segments, so id 3 with type t requests
     * warranty-reminder/3/click-action/t.
     */
    @GET("warranty-reminder/{id}/click-action/{type}")
    fun getPopupWarrantyButton(
        @Header("token") token: String,
        @Path("id") id: Int,
        @Path("type") Type: String
    ): Call<BaseDataModel<Any>>

    @GET("warranty-reminder/skip-all")
    fun skipAllPopupWarrantyButton(@Header("token") token: String): Call<BaseDataModel<Any>>

    /**
     * A null search_keyword is omitted from the query, which requests the list without a keyword
     * filter.
     */
    @GET("share-vin/member")
    fun getListVinMember(
        @Header("token") token: String,
        @Query("page") page: Int,
        @Query("per_page") per_page: Int,
        @Query("search_keyword") search_keyword: String?,
    ) : Call<ShareVinMemberModel>

    @GET("share-vin/member/{id}")
    fun getDetailVinMember(
        @Header("token") token: String,
        @Path("id") id: Int
    ) : Call<BaseDataModel<ShareVinMemberModel.Data>>

    @HTTP(method = "DELETE",path = "share-vin/member/delete", hasBody = true)
    fun postDeleteMember(
        @Header("token") token: String,
        @Body body: PostShareVinRequestModel.PostDeleteMember
    ) : Call<BaseDataModel<Any>>

    @GET("share-vin/request")
    fun getListVinRequest(
        @Header("token") token: String,
        @Query("page") page: Int,
        @Query("per_page") per_page: Int,
    ) : Call<ShareVinRequestModel>

    /**
     * This shares its path with getListVinRequest, and only the POST method distinguishes creating
     * a request from listing them.
     */
    @POST("share-vin/request")
    fun postVinRequest(
        @Header("token") token: String,
        @Body body: PostShareVinRequestModel.PostRequestVin
    ) : Call<BaseDataModel<ShareVinRequestModel.PostShareVinRequestModel>>

    @POST("share-vin/request/reject")
    fun postRejectVinMember(
        @Header("token") token: String,
        @Body body: PostShareVinRequestModel.PostApproveRejectVin
    ) : Call<BaseDataModel<Any>>

    @POST("share-vin/request/approve")
    fun postApproveVinMember(
        @Header("token") token: String,
        @Body body: PostShareVinRequestModel.PostApproveRejectVin
    ) : Call<BaseDataModel<Any>>

    @POST("share-vin/vehicle")
    fun postVinAdd(
        @Header("token") token: String,
        @Body body: PostShareVinRequestModel.PostVinEngineNumber
    ) :  Call<BaseDataModel<ShareVinRequestModel.ResponseInputEngineModel>>

    /**
     * Uses the same DELETE-with-body pattern as postDeleteMember.
     */
    @HTTP(method = "DELETE",path = "share-vin/vehicle/delete", hasBody = true)
    fun postDeleteVin(
        @Header("token") token: String,
        @Body body: PostShareVinRequestModel.DeleteVehicleRevamp
    ) : Call<BaseDataModel<Any>>

}
