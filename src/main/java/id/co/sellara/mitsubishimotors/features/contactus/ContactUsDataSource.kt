/*
 * Defines the Retrofit endpoints for posting a leave-a-message request in a v1 and a v2 body
 * format, each sending the token as a "token" header.
 */
package id.co.sellara.mitsubishimotors.features.contactus

import id.co.sellara.mitsubishimotors.features.contactus.model.PostLeaveMsgModel
import id.co.sellara.mitsubishimotors.features.contactus.model.PostLeaveMsgModelV2
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ContactUsDataSource {
    /**
     * Returns an unexecuted Call, so nothing is sent until the caller executes or enqueues it.
     */
    @POST("contactus")
    fun leaveMessage(
        @Header("token") token: String,
        @Body postLeaveMsgModel: PostLeaveMsgModel
    ): Call<BaseDataModel<Any>>

    /**
     * Has the same response type as leaveMessage; only the path and the body model differ.
     */
    @POST("v2/contactus")
    fun leaveMessageV2(
        @Header("token") token: String,
        @Body postLeaveMsgModel: PostLeaveMsgModelV2
    ): Call<BaseDataModel<Any>>
}
