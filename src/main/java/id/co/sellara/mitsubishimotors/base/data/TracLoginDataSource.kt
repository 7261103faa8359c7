package id.co.sellara.mitsubishimotors.base.data

import id.co.sellara.mitsubishimotors.base.model.PostUrlShortener
import id.co.sellara.mitsubishimotors.base.model.ResultUrlShortener
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/** The login tracking of a short link (url-shortener/track-login), on its own for UrlShortenerRepository. */
interface TracLoginDataSource {
    @POST("url-shortener/track-login")
    fun urlShortener(
        @Header("token") token: String,
        @Body body: PostUrlShortener
    ): Call<BaseDataModel<ResultUrlShortener>>
}
