package id.co.sellara.mitsubishimotors.features.ponta

import id.co.sellara.mitsubishimotors.features.ponta.model.PontaModel
import id.co.sellara.mitsubishimotors.features.ponta.model.PontaPostModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface PontaDataSource {
    /**
     * Links the user's Ponta membership (by phone number) to the account of the token.
     */
    @POST("user/ponta")
    fun updatePontaId(
        @Header("token") token: String?,
        @Body request: PontaPostModel?
    ): Call<PontaModel>
}
