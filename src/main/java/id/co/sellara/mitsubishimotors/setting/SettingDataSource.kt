/*
 * Retrofit API for settings calls; both POST a body to paths relative to the base URL and wrap
 * replies in BaseDataModel. Only changePassword sends a token header.
 */
package id.co.sellara.mitsubishimotors.setting

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel
import id.co.sellara.mitsubishimotors.setting.model.PostChangePassword
import id.co.sellara.mitsubishimotors.setting.model.ToogleNotifPostModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SettingDataSource {
    @POST("notification_update")
    fun toogleNotification(
        @Body request: ToogleNotifPostModel
    ): Call<BaseDataModel<Boolean>>

    @POST("user/changepassword")
    fun changePassword(
        @Header("token") token : String,
        @Body request: PostChangePassword
    ): Call<BaseDataModel<Any?>>
}
