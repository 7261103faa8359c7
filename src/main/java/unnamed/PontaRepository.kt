/*
 * Repository that updates a Ponta id through the data source and returns the outcome as an
 * ApiResult.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.ponta.PontaDataSource
import id.co.sellara.mitsubishimotors.features.ponta.model.PontaModel
import id.co.sellara.mitsubishimotors.features.ponta.model.PontaPostModel

class PontaRepository(
    private val pontaDataSource: PontaDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {

    suspend fun updatePontaId2(pontaId: String?, pontaPost: PontaPostModel?): ApiResult<PontaModel.Data> {
        // executeSafely, inherited from ApiCallHelper, wraps the call to produce that result.
        return executeSafely { pontaDataSource.updatePontaId(pontaId, pontaPost) }
    }
}
