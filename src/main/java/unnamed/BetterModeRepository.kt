/*
 * Exposes two suspend calls that pass their arguments unchanged to the data source inside the
 * inherited executeSafely and return its ApiResult; networkStateManager is not kept as a property
 * and only reaches BaseRepository.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.home.data.BetterModeDataSource
import id.co.sellara.mitsubishimotors.features.home.model.BetterModePost
import id.co.sellara.mitsubishimotors.features.home.model.betterModeModel

class BetterModeRepository(
    private val homeDataSource: BetterModeDataSource,
    networkStateManager: ContactUsLocalStore
) : BaseRepository(networkStateManager) {

    suspend fun getBetterModeHome(token: String): ApiResult<BetterModePost> =
        executeSafely {
            homeDataSource.getBatterModeHome(token)
        }

    suspend fun getCommunityToken(communityId: String, token: String): ApiResult<betterModeModel> =
        executeSafely {
            homeDataSource.getCommunityToken(communityId, token)
        }

}
