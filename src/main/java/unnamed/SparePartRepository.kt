/*
 * Wraps each data-source call in the inherited executeSafely, which is given the
 * NetworkStateManager, so callers get an ApiResult2 rather than a raw result.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.sparepart.SparePartDataSource
import id.co.sellara.mitsubishimotors.features.sparepart.model.FilterCategoryModel
import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartModel

class SparePartRepository(
    private val dataSource: SparePartDataSource,
    stateManager: NetworkStateManager,
) : ApiCallHelper(stateManager) {
    suspend fun getFilterCategories(): ApiResult2<List<FilterCategoryModel>> =
        executeSafely { dataSource.getCategory() }
    suspend fun getRecommendations(): ApiResult2<List<FilterCategoryModel>> =
        executeSafely { dataSource.getRecomendation() }

    /**
     * The defaults ask for the first 50 items with offset 0; every argument is forwarded unchanged
     * to getSparePart.
     */
    suspend fun getSpareParts(
        limit: Int = 50, offset: Int = 0, keyword: String = "", category: String = "",
        sortBy: String = "", sortOrder: String = "",filter: String = ""
    ): ApiResult2<List<SparePartModel.Data>> {
        return executeSafely {
            dataSource.getSparePart(limit, offset, keyword, category, sortBy, sortOrder,filter)
        }
    }
}
