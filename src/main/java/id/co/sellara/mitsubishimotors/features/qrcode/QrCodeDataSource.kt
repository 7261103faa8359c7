/*
 * Retrofit interface for QR check-in. It POSTs a QrCodePostModel body to qrcode/scan with the
 * token in a header and returns a Call of QrCodeModel.
 */
package id.co.sellara.mitsubishimotors.features.qrcode

import id.co.sellara.mitsubishimotors.features.qrcode.model.QrCodeModel
import id.co.sellara.mitsubishimotors.features.qrcode.model.QrCodePostModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface QrCodeDataSource {

    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @POST("qrcode/scan")
    fun checkinEvent(
        @Header("token") token:String,
        @Body data: QrCodePostModel
    ): Call<QrCodeModel>

}
