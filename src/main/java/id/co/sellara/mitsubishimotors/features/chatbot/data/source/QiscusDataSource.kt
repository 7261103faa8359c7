/*
 * Declares one form-encoded POST that starts a chat session. Every parameter is sent as a form
 * field, and the raw JSON tree comes back wrapped in RxObservable.
 */
package id.co.sellara.mitsubishimotors.features.chatbot.data.source

import com.google.gson.JsonElement
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import unnamed.RxObservable

interface QiscusDataSource {
    /**
     * reset_extras defaults to true. Passing null drops that field from the form body, because
     * Retrofit skips null field values.
     */
    @FormUrlEncoded
    @POST("api/v2/qiscus/initiate_chat")
    fun initiateChat(@Field("app_id") appId : String,
                     @Field("user_id") userId : String,
                     @Field("name") name : String,
                     @Field("nonce") nonce : String,
                     @Field("origin") origin : String,
                     @Field("extras") extras : String,
                     @Field("user_properties") userProperties : String,
                     @Field("reset_extras") resetExtras : Boolean? = true,
                     @Field("channel_id") channelId : String) : RxObservable<JsonElement>
}
