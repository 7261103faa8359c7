/*
 * Maps notification and community-token calls onto NotificationDataSource. Each method passes its
 * arguments unchanged to one data source call and wraps that call in executeSafely from
 * ApiCallHelper. ApiCallHelper is built with the NetworkStateManager given here. No state is kept
 * between calls, so they can be made in any order.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.notif.NotificationDataSource
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel
import id.co.sellara.mitsubishimotors.features.notif.model.betterModeModel

class NotificationRepository(
    private val dataSource: NotificationDataSource,
    stateManager: NetworkStateManager
) : ApiCallHelper(stateManager) {

    suspend fun fetchCommunityToken(baseUrl: String, contentType: String): ApiResult<betterModeModel?> {
        return executeSafely { dataSource.getCommunityToken(baseUrl, contentType) }
    }

    suspend fun fetchNotifications(baseUrl: String, contentType: String): ApiResult<List<NotificationModel.Data>> {
        return executeSafely { dataSource.getNotification(baseUrl, contentType) }
    }

    /**
     * The result is typed Any?, so callers get no typed body back when marking a notification
     * read.
     */
    suspend fun markNotificationRead(url: String, body: String): ApiResult<Any?> {
        return executeSafely { dataSource.readNotification(url, body) }
    }

    suspend fun fetchPushNotification(url: String, body: String): ApiResult<NotificationModel.Data?> {
        return executeSafely { dataSource.readPushNotification(url, body) }
    }

    /**
     * Takes the same arguments and returns the same type as fetchPushNotification; the only
     * difference is that it calls readPushNotificationV2.
     */
    suspend fun fetchPushNotificationV2(url: String, body: String): ApiResult<NotificationModel.Data?> {
        return executeSafely { dataSource.readPushNotificationV2(url, body) }
    }
}
