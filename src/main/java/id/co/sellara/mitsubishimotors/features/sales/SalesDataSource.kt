/*
 * Retrofit interface for posting a sales submission to qrcode/submit-sales. The token is sent as a
 * header and the model as the body. The returned Call must still be executed or enqueued.
 */
package id.co.sellara.mitsubishimotors.features.sales

import id.co.sellara.mitsubishimotors.features.sales.model.SalesModel
import id.co.sellara.mitsubishimotors.features.sales.model.SalesSubmitResultModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface SalesDataSource {

    @POST("qrcode/submit-sales")
    fun submitSales(@Header("token") token: String, @Body param: SalesModel.submitPost): Call<SalesSubmitResultModel>
}
