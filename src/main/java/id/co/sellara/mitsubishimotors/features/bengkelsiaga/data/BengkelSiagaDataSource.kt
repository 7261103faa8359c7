/*
 * Retrofit endpoint declarations for emergency requests: a call-us post and an emergency form post
 * in two versions. Each sends the session token in a "token" header and returns an unstarted Call
 * wrapping BaseDataModel<Any>, which the caller must execute or enqueue.
 */
package id.co.sellara.mitsubishimotors.features.bengkelsiaga.data

import id.co.sellara.mitsubishimotors.features.bengkelsiaga.model.PostEmergencyCall
import id.co.sellara.mitsubishimotors.features.bengkelsiaga.model.PostEmergencyModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface BengkelSiagaDataSource {

    /**
     * Callers may omit the body, and a PostEmergencyCall with its default flag and c values is
     * then sent.
     */
    @POST("emergency/call-us")
    fun submitEmergencyCall(
        @Header("token") token: String,
        @Body body: PostEmergencyCall = PostEmergencyCall()
    ): Call<BaseDataModel<Any>>

    @POST("emergencyform")
    fun submitEmergencyForm(
        @Header("token") token: String,
        @Body body: PostEmergencyModel
    ): Call<BaseDataModel<Any>>

    @POST("v2/emergencyform")
    fun submitEmergencyFormV2(
        @Header("token") token: String,
        @Body body: PostEmergencyModel
    ): Call<BaseDataModel<Any>>
}
