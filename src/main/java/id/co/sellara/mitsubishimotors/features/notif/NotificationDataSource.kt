/*
 * Declares the Retrofit endpoints for notifications and the community service, with paths relative
 * to the client's base URL. Each method only builds a Call, so nothing is sent until the caller
 * executes or enqueues it. The notification calls send their credential in a header named token,
 * and the bettermode calls send theirs in Authorization.
 */
package id.co.sellara.mitsubishimotors.features.notif

import id.co.sellara.mitsubishimotors.features.notif.model.BetterModePost
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel
import id.co.sellara.mitsubishimotors.features.notif.model.betterModeModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface NotificationDataSource {
    /**
     * The id is placed into the path, so id "12" requests push-notification/12.
     */
    @GET("push-notification/{id}")
    fun readPushNotification(
        @Header("token") token: String,
        @Path("id") id: String
    ): Call<BaseDataModel<NotificationModel.Data>>

    @GET("notification/{id}")
    fun readPushNotificationV2(
        @Header("token") token: String,
        @Path("id") id: String
    ): Call<BaseDataModel<NotificationModel.Data>>

    @GET("notification/{id}/read")
    fun readNotification(
        @Header("token") token: String,
        @Path("id") id: String
    ): Call<BaseDataModel<Any>>

    /**
     * Callers that leave out limit and offset get the first page of up to 100 items, starting at
     * offset 0.
     */
    @GET("notification")
    fun getNotification(
        @Header("token") token: String,
        @Query("type") type: String,
        @Query("limit") limit: Int = 100,
        @Query("offset") offset: Int = 0
    ): Call<NotificationModel>

    /**
     * The value is sent exactly as given, since this interface adds no prefix to the Authorization
     * header.
     */
    @GET("bettermode/service")
    fun getCommunityToken(
        @Header("Authorization") token: String,
        @Query("uri") uri: String
    ): Call<BaseDataModel<betterModeModel>>

    @GET("bettermode/service/posts")
    fun getBatterModeHome(
        @Header("Authorization") value: String
    ): Call<BaseDataModel<BetterModePost>>

}
