package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.sales.model.SalesModel
import id.co.sellara.mitsubishimotors.features.sales.model.SalesSubmitResultModel

/**
 * The sales-consultant screen's view model: sends the chosen consultant through the sales data source ([SalesViewModel])
 * with the session token, and publishes the QR code of the answer for the result screen.
 */
class SalesViewModelFactory(
    private val repository: SalesViewModel
) : SessionViewModel(UserSession.token, UserSession) {

    private val qrcodeLiveData = MutableLiveData<SalesSubmitResultModel.Qrcode?>()
    val qrcodeResult: LiveData<SalesSubmitResultModel.Qrcode?> = qrcodeLiveData

    suspend fun submit(data: SalesModel.submitPost) {
        showLoading()
        runWithToken { token ->
            val result = repository.submitSales(token, data)
            handleResultAndLoading(result) {
                qrcodeLiveData.value = it?.qrcode
            }
        }
        hideLoading()
    }
}
