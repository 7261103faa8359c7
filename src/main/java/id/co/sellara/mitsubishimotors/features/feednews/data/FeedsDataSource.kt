/*
 * Retrofit service interface declaring the HTTP endpoints for feed content: paged lists taking
 * limit, offset and optional search text; detail and like lookups addressed by a type and id path;
 * token-authenticated promo and infographic calls; and a streaming file download. Every method
 * except downloadPDF returns a Retrofit Call, which the caller must execute or enqueue.
 * downloadPDF is a suspend function that returns the body directly. Relative paths resolve against
 * the base URL of the Retrofit instance that creates this service.
 */
package id.co.sellara.mitsubishimotors.features.feednews.data

import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.feednews.model.EventModel
import id.co.sellara.mitsubishimotors.features.feednews.model.FeedsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.InfographicModel
import id.co.sellara.mitsubishimotors.features.feednews.model.LifestyleModel
import id.co.sellara.mitsubishimotors.features.feednews.model.NewsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.SearchModel
import id.co.sellara.mitsubishimotors.features.feednews.model.TipsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.TrafficModel
import id.co.sellara.mitsubishimotors.features.feednews.model.VideoModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FeedsDataSource {

    /**
     * Retrofit omits a query parameter whose value is null, so a null query sends no q at all
     * rather than an empty one.
     */
    @GET("event")
    fun getEvents(
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("q") query: String?
    ): Call<EventModel>

    /**
     * The type argument fills the first path segment, so one method serves any content kind: type
     * "news" and id "5" request news/5. The token is sent as a header literally named token.
     */
    @GET("{type}/{id}")
    fun getDetail(
            @Path("type") type: String,
            @Path("id") id: String,
            @Header("token") token: String
    ): Call<FeedsModel>

    @GET("infographic")
    fun getInfoGraphic(
            @Header("token") token: String
    ): Call<InfographicModel>

    /**
     * Infographic likes use their own path with an Int id. The reply is parsed as
     * BaseDataModel<Any>, so its payload is untyped.
     */
    @GET("infographic-like/{id}")
    fun getLikeInfographic(
            @Path("id") id: Int,
            @Header("token") token: String
    ): Call<BaseDataModel<Any>>

    @GET("news")
    fun getNews(
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("q") query: String?
    ): Call<NewsModel>

    @GET("promo")
    fun getPromo(
            @Header("token") token: String
    ): Call<BannerModel>

    @GET("tips")
    fun getTips(
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("q") query: String?
    ): Call<TipsModel>

    @GET("videos")
    fun getVideos(
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("q") query: String?
    ): Call<VideoModel>

    /**
     * This is a GET that builds {type}/{id}/like, so type "news" and id "5" request news/5/like.
     */
    @GET("{type}/{id}/like")
    fun getLike(
            @Path("type") type: String,
            @Path("id") id: String,
            @Header("token") token: String
    ): Call<BaseDataModel<Any>>

    /**
     * This call and getTrafficUpdate send no token and no paging parameters.
     */
    @GET("daily")
    fun getLifestyle(): Call<LifestyleModel>

    @GET("daily/twitter")
    fun getTrafficUpdate(): Call<TrafficModel>

    /**
     * Here query is non-nullable, so q is sent with every search.
     */
    @GET("daily/search")
    fun search(
            @Query("limit") limit: Int,
            @Query("offset") offset: Int,
            @Query("q") query: String
    ): Call<BaseDataModel<List<SearchModel>>>

    @Streaming
    @GET()
    suspend fun downloadPDF(@Url fileUrl: String): ResponseBody

    /**
     * The token comes before the id here. The reply wraps a single BannerModel.Data instead of a
     * list.
     */
    @GET("promo/{id}")
    fun getPromoById(
            @Header("token") token: String,
            @Path("id") id: Int
    ): Call<BaseDataModel<BannerModel.Data>>
}
