/*
 * Exposes the SPK data source operations as suspend calls, each routed through
 * ApiCallHelper.executeSafely, whose base class gets the NetworkStateManager. Every method
 * forwards its arguments unchanged. downloadPdf is the one call not wrapped, so it returns the raw
 * ResponseBody and its exceptions do not pass through executeSafely.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKConfrimDeliveryResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKNumberModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackerSearchResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackingResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.source.SPKDataSource
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

class SpkRemoteRepository(
    private val dataSource: SPKDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {

    suspend fun cancelSpk(spkNumber: String, reason: String) = executeSafely {
        dataSource.cancelSPK(spkNumber, reason)
    }

    /**
     * Same arguments as cancelSpk but calls the data source's detail-cancel operation.
     */
    suspend fun cancelSpkDetail(spkNumber: String, reason: String) = executeSafely {
        dataSource.cancelSPKDetail(spkNumber, reason)
    }

    suspend fun confirmDeliverySpk(spkNumber: String, data: SPKNumberModel) = executeSafely {
        dataSource.confirmDeliverySPK(spkNumber, data)
    }

    suspend fun downloadPdf(url: String): ResponseBody {
        return dataSource.downloadPDF(url)
    }

    suspend fun spkHistory(spkNumber: String) = executeSafely {
        dataSource.historySPK(spkNumber)
    }

    suspend fun apiWarrantyRequest(
        spkNumber: String,
        photoText: Map<String, @JvmSuppressWildcards RequestBody>,
        photoFory: MultipartBody.Part
    ) = executeSafely {
        dataSource.apiSpkWarrantyRequest(spkNumber, photoText, photoFory)
    }

    /**
     * The SPK number is passed both on its own and inside data.
     */
    suspend fun searchSpk(spkNumber: String, data: SPKNumberModel) = executeSafely {
        dataSource.searchSPK(
            spkNumber,
            data
        )
    }

    suspend fun trackSpk(spkNumber: String, data: SPKNumberModel) = executeSafely {
        dataSource.trackingSPK(spkNumber, data)
    }
}
