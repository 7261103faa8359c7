/*
 * Exposes user-manual calls from UserManualDataSource as suspend functions, each wrapped in
 * executeSafely from BaseRepository so callers receive an ApiResult.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.user_manual.model.UserManualModel
import id.co.sellara.mitsubishimotors.features.user_manual.model.UserManualModelFilter
import id.co.sellara.mitsubishimotors.features.user_manual.source.UserManualDataSource
import okhttp3.ResponseBody

class UserManualRepository(
    private val dataSource: UserManualDataSource,
    stateManager: ContactUsLocalStore
) : BaseRepository(stateManager) {

    suspend fun getOwnerManualByYearAndModel(
        year: Int?,
        model: String?
    ): ApiResult<List<UserManualModel.Data?>?> = executeSafely {
        dataSource.getOwnerManualByYearAndModelV2(year, model)
    }

    suspend fun getOwnerManualFilter2(): ApiResult<List<UserManualModelFilter.Data?>?> =
        executeSafely {
            dataSource.getOwnerManualFilter()
        }

    suspend fun sendOwnerManualToEmail2(
        model: String?,
        id: String?
    ): ApiResult<ResponseBody> = executeSafely {
        // A null model or id becomes an empty string before the call, unlike the other two
        // methods, which pass nulls straight through.
        dataSource.sendOwnerManualToEmail(model.orEmpty(), id.orEmpty())
    }
}
