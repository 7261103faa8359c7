/*
 * Passes two settings requests to the remote data source and wraps each call in the inherited
 * executeSafely. The network state manager is used only to build the base class.
 */
package unnamed

import id.co.sellara.mitsubishimotors.setting.SettingDataSource
import id.co.sellara.mitsubishimotors.setting.model.PostChangePassword
import id.co.sellara.mitsubishimotors.setting.model.ToogleNotifPostModel

/**
 * Notification toggle and password change, each routed through executeSafely from ApiCallHelper.
 */
class SettingRepository(
    private val remoteDataSource: SettingDataSource,
    networkStateManager: NetworkStateManager
) : ApiCallHelper(networkStateManager) {

    suspend fun updateNotification(request: ToogleNotifPostModel) =
        executeSafely { remoteDataSource.toogleNotification(request) }

    /**
     * The token is passed unchanged as the data source's first argument.
     */
    suspend fun changePassword(token: String, request: PostChangePassword) =
        executeSafely { remoteDataSource.changePassword(token, request) }
}
