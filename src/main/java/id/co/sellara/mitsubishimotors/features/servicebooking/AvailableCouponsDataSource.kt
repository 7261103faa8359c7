/*
 * Declares, for Retrofit, the two coupon endpoints this feature calls: a paged, filtered coupon
 * list and a single coupon's detail looked up by id.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking

import id.co.sellara.mitsubishimotors.features.servicebooking.model.AvailableCouponsDetailModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.AvailableCouponsModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface AvailableCouponsDataSource {
    /**
     * limit and offset page the list. Nullable filters passed as null are left out of the query
     * string. The user_id query takes the vehicleId parameter.
     */
    @GET("coupon")
    fun getAvailableCoupons(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
        @Query("q") q: String?,
        @Query("province_id") provinceId: String?,
        @Query("gender") gender: String?,
        @Query("date") date: String?,
        @Query("vehicle_type") vehicleType: String?,
        @Query("dealer_id") dealerId: Int?,
        @Query("vehicle_year") vehicleYear: Int?,
        @Query("user_id") vehicleId: Int?,
        @Query("service_id") serviceId: Int?,
        @Query("service_sub_id") subServiceId: Int?
    ): Call<AvailableCouponsModel>

    /**
     * The coupon id fills the {id} path segment, so id 7 requests coupon/7.
     */
    @GET("coupon/{id}")
    fun getDetailAvailableCoupon(
        @Path("id") couponId: Int
    ): Call<AvailableCouponsDetailModel>
}
