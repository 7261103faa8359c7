/*
 * Submits a sales record through the data source, with the call wrapped by the inherited
 * executeSafely into an ApiResult.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.sales.SalesDataSource
import id.co.sellara.mitsubishimotors.features.sales.model.SalesModel
import id.co.sellara.mitsubishimotors.features.sales.model.SalesSubmitResultModel

class SalesViewModel constructor(
    private val dataSource: SalesDataSource,
    stateManager: ContactUsLocalStore
) : BaseRepository(stateManager) {

    /**
     * The token is passed through unchanged; executeSafely supplies the ApiResult wrapping.
     */
    suspend fun submitSales(token: String, data: SalesModel.submitPost): ApiResult<SalesSubmitResultModel.Data?>
            = executeSafely { dataSource.submitSales(token,data) }

}
