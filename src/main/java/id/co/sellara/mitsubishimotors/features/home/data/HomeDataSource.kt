/*
 * Declares the Retrofit endpoints the home feature calls with the token header, covering menu,
 * favorites, pop-ups, version check, loyalty banner and the is-ccs flag. Many paths match
 * BetterModeDataSource. Here, though, getCommunityToken calls elife/generate-token with the token
 * header and no query, and this interface adds getMiniLoyalty and getCcs. Each method returns a
 * Call that has not been run yet; the caller must execute or enqueue it. Paths resolve against the
 * base URL of the Retrofit instance that builds the interface.
 */
package id.co.sellara.mitsubishimotors.features.home.data

import id.co.sellara.mitsubishimotors.features.home.model.CcsModel
import id.co.sellara.mitsubishimotors.features.home.model.CheckVersionModel
import id.co.sellara.mitsubishimotors.features.home.model.CommunityTokenModel
import id.co.sellara.mitsubishimotors.features.home.model.MenuModel
import id.co.sellara.mitsubishimotors.features.home.model.MiniLoyaltyModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpSevenDayModel
import id.co.sellara.mitsubishimotors.features.home.model.PostDeviceId
import id.co.sellara.mitsubishimotors.features.home.model.PostMenuItem
import id.co.sellara.mitsubishimotors.features.home.model.PostUrlShortener
import id.co.sellara.mitsubishimotors.features.home.model.ResultUrlShortener
import id.co.sellara.mitsubishimotors.features.home.model.ThematicModel
import id.co.sellara.mitsubishimotors.features.home.model.WelcomeNoteModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface HomeDataSource {

    @GET("menu")
    fun getMenu(
        @retrofit2.http.Header("token") token: String
    ): Call<BaseDataModel<MenuModel>>

    @GET("get-thematic-ui")
    fun getThematicUI(
        @retrofit2.http.Header("token") token: String
    ): Call<ThematicModel>

    /**
     * Needs only the token header and returns a CommunityTokenModel, whose token may be null.
     */
    @GET("elife/generate-token")
    fun getCommunityToken(
        @retrofit2.http.Header("token") token: String
    ): Call<BaseDataModel<CommunityTokenModel>>

    @POST("register_device")
    fun registerDevice(
        @retrofit2.http.Header("token") token: String,
        @retrofit2.http.Body postDeviceId: PostDeviceId
    ): Call<BaseDataModel<Any>>

    /**
     * Sends no token header; the request is just the serialized CheckVersionModel body.
     */
    @POST("check_version_app")
    fun getCheckUpdate(
        @retrofit2.http.Body checkVersion: CheckVersionModel
    ): Call<BaseDataModel<BaseDataModel<Any>>>

    /**
     * Has no parameters at all, so it is the one GET here without a token header.
     */
    @GET("popuppromo")
    fun getPopUpPromo(
    ): Call<BaseDataModel<PopUpModel>>

    /**
     * type is sent as a query parameter, so type home requests welcome-note?type=home.
     */
    @GET("welcome-note")
    fun getWelcomeNote(
        @retrofit2.http.Header("token") token: String,
        @retrofit2.http.Query("type") type: String
    ): Call<BaseDataModel<List<WelcomeNoteModel>>>

    @GET("seven-days-followup/get-popup")
    fun getPopUpSevenDays(
        @retrofit2.http.Header("token") token: String
    ): Call<BaseDataModel<List<PopUpSevenDayModel>>>

    @GET("mini-loyalty/home-banner")
    fun getMiniLoyalty(
        @retrofit2.http.Header("token") token: String
    ): Call<BaseDataModel<MiniLoyaltyModel>>

    /**
     * Posts a PostMenuItem body with the token; the reply holds the menu as MenuModel, the same
     * shape removeFavMenu returns.
     */
    @POST("menu/add-favorite")
    fun addFavMenu(
        @retrofit2.http.Header("token") token: String,
        @retrofit2.http.Body body: PostMenuItem
    ): Call<BaseDataModel<MenuModel>>

    @POST("menu/remove-favorite")
    fun removeFavMenu(
        @retrofit2.http.Header("token") token: String,
        @retrofit2.http.Body body: PostMenuItem
    ): Call<BaseDataModel<MenuModel>>

    @POST("url-shortener/track-login")
    fun urlShortener(
        @Header("token") token: String,
        @retrofit2.http.Body postNewsletterBody: PostUrlShortener
    ): Call<BaseDataModel<ResultUrlShortener>>

    /**
     * id fills the {id} segment, so id 7 requests seven-days-followup/pop-up-click/7.
     */
    @GET("seven-days-followup/pop-up-click/{id}")
    fun getSurveyClick(
        @retrofit2.http.Header("token") token: String,
        @retrofit2.http.Path("id") id: Int
    ): Call<BaseDataModel<PopUpSevenDayModel>>

    /**
     * Returns the is-ccs flag and its texts as a CcsModel inside BaseDataModel.
     */
    @GET("is-ccs")
    fun getCcs(
        @retrofit2.http.Header("token") token: String
    ): Call<BaseDataModel<CcsModel>>

}
