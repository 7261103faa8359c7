/*
 * Forwards each home-screen request to HomeDataSource and returns the result that executeSafely
 * wraps around it. Every function is a suspend call that passes its arguments straight through,
 * and the network state manager goes only to BaseRepository.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.home.data.HomeDataSource
import id.co.sellara.mitsubishimotors.features.home.model.CheckVersionModel
import id.co.sellara.mitsubishimotors.features.home.model.PostDeviceId
import id.co.sellara.mitsubishimotors.features.home.model.PostMenuItem

/**
 * Home calls of HomeDataSource, each wrapped by executeSafely into an ApiResult of the response's
 * data. The token may be absent for the calls a logged-out user makes (menu, thematic UI).
 */
class HomeRepository(
    private val dataSource: HomeDataSource,
    networkStateManager: NetworkStateManager
) : BaseRepository(networkStateManager) {

    /**
     * orEmpty turns a null token into an empty string before the call, so the request is still
     * sent.
     */
    suspend fun fetchMenu(token: String?) = executeSafely { dataSource.getMenu(token.orEmpty()) }

    suspend fun fetchThematic(token: String?) = executeSafely { dataSource.getThematicUI(token.orEmpty()) }

    suspend fun fetchCommunity(token: String) = executeSafely { dataSource.getCommunityToken(token) }

    /**
     * The token and the device body go to registerDevice unchanged.
     */
    suspend fun updateDevice(token: String, body: PostDeviceId) = executeSafely { dataSource.registerDevice(token, body) }

    /**
     * This call and fetchPopUp take no token.
     */
    suspend fun checkVersion(body: CheckVersionModel) = executeSafely { dataSource.getCheckUpdate(body) }

    suspend fun fetchPopUp() = executeSafely { dataSource.getPopUpPromo() }

    /**
     * The argument order flips here: the repository takes the type first, but the data source
     * takes the token first.
     */
    suspend fun fetchWelcomeNote(type: String, token: String) = executeSafely { dataSource.getWelcomeNote(token, type) }

    suspend fun fetchPopUpSevenDays(token: String) = executeSafely { dataSource.getPopUpSevenDays(token) }

    /**
     * The popup id goes to getSurveyClick, the data source call behind a seven-day popup tap.
     */
    suspend fun fetchPopUpSevenDaysById(token: String, id: Int) = executeSafely { dataSource.getSurveyClick(token, id) }

    suspend fun fetchMiniLoyalty(token: String) = executeSafely { dataSource.getMiniLoyalty(token) }

    suspend fun addFavMenu(token: String, ptMenuItem: PostMenuItem) = executeSafely { dataSource.addFavMenu(token, ptMenuItem) }

    suspend fun fetchCcs(token: String) = executeSafely { dataSource.getCcs(token) }
}
