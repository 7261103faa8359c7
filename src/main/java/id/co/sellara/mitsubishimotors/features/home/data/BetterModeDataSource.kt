/*
 * Declares the Retrofit endpoints for the home screen, including community calls that send an
 * Authorization header instead of the token header used elsewhere. Each method only builds a Call.
 * Nothing goes over the network until the caller runs execute or enqueue on it, and one Call can
 * be run only once. Relative paths resolve against the base URL of the Retrofit instance that
 * creates this interface. Most responses arrive wrapped in BaseDataModel.
 */
package id.co.sellara.mitsubishimotors.features.home.data

import id.co.sellara.mitsubishimotors.features.home.model.BetterModePost
import id.co.sellara.mitsubishimotors.features.home.model.CheckVersionModel
import id.co.sellara.mitsubishimotors.features.home.model.MenuModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpModel
import id.co.sellara.mitsubishimotors.features.home.model.PopUpSevenDayModel
import id.co.sellara.mitsubishimotors.features.home.model.PostDeviceId
import id.co.sellara.mitsubishimotors.features.home.model.PostMenuItem
import id.co.sellara.mitsubishimotors.features.home.model.PostUrlShortener
import id.co.sellara.mitsubishimotors.features.home.model.ResultUrlShortener
import id.co.sellara.mitsubishimotors.features.home.model.ThematicModel
import id.co.sellara.mitsubishimotors.features.home.model.WelcomeNoteModel
import id.co.sellara.mitsubishimotors.features.home.model.betterModeModel
import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface BetterModeDataSource {

    @GET("menu")
    fun getMenu(
        @retrofit2.http.Header("token") token: String
    ): Call<BaseDataModel<MenuModel>>

    @GET("get-thematic-ui")
    fun getThematicUI(
        @retrofit2.http.Header("token") token: String
    ): Call<ThematicModel>

    /**
     * Sends the credential as Authorization rather than token and adds uri as a query parameter,
     * so uri abc requests bettermode/service?uri=abc.
     */
    @GET("bettermode/service")
    fun getCommunityToken(
        @retrofit2.http.Header("Authorization") token: String,
        @retrofit2.http.Query("uri") uri: String
    ): Call<BaseDataModel<betterModeModel>>

    @POST("register_device")
    fun registerDevice(
        @retrofit2.http.Header("token") token: String,
        @retrofit2.http.Body postDeviceId: PostDeviceId
    ): Call<BaseDataModel<Any>>

    /**
     * Carries no token header; only the CheckVersionModel body is serialized by the configured
     * converter and posted.
     */
    @POST("check_version_app")
    fun getCheckUpdate(
        @retrofit2.http.Body checkVersion: CheckVersionModel
    ): Call<BaseDataModel<BaseDataModel<Any>>>

    /**
     * Takes no parameters and sends no token header, so it can be called before any login token
     * exists.
     */
    @GET("popuppromo")
    fun getPopUpPromo(
    ): Call<BaseDataModel<PopUpModel>>

    /**
     * type becomes a query parameter, and the response carries a list of notes rather than a
     * single one.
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

    /**
     * Both favorite calls post the same PostMenuItem shape and get back the menu as a MenuModel.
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
     * id is put into the path, so id 5 becomes a GET to seven-days-followup/pop-up-click/5.
     */
    @GET("seven-days-followup/pop-up-click/{id}")
    fun getSurveyClick(
        @retrofit2.http.Header("token") token: String,
        @retrofit2.http.Path("id") id: Int
    ): Call<BaseDataModel<PopUpSevenDayModel>>

    /**
     * Uses the same Authorization header as getCommunityToken and returns the posts wrapped in
     * BetterModePost.
     */
    @GET("bettermode/service/posts")
    fun getBatterModeHome(
        @retrofit2.http.Header("Authorization") token: String,
    ): Call<BaseDataModel<BetterModePost>>

}
