/*
 * Retrofit endpoints for cancelling a booking with a chosen reason and for listing the reasons
 * offered for a given type.
 */
package id.co.sellara.mitsubishimotors.features.cancelbooking

import id.co.sellara.mitsubishimotors.features.cancelbooking.model.CancelBookingReasonModel
import id.co.sellara.mitsubishimotors.features.cancelbooking.model.PostReasonModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CancelBookingDataSource {

    /**
     * The URL is built from both path values; for example, path "service" and id "12" post to
     * service/12/cancel. Retrofit URL-encodes path values, so a slash inside path would not add a
     * segment.
     */
    @POST("{pathUrl}/{idBook}/cancel")
    fun cancelBooking(
        @Header("token") token: String,
        @Path("pathUrl") path: String,
        @Path("idBook") id: String,
        @Body body: PostReasonModel
    ): Call<BaseDataModel<Any?>>

    /**
     * Unlike the posting endpoint, this request sends no token header.
     */
    @GET("cancel-reason")
    fun getReasonList(
        @Query("type") type: String
    ): Call<CancelBookingReasonModel>
}
