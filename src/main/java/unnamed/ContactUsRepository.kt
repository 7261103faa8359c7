/*
 * Each suspend call passes its token and model unchanged to one data-source method inside
 * executeSafely, which comes from BaseRepository built with the given NetworkStateManager.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.contactus.ContactUsDataSource
import id.co.sellara.mitsubishimotors.features.contactus.model.PostLeaveMsgModel
import id.co.sellara.mitsubishimotors.features.contactus.model.PostLeaveMsgModelV2

/** Sends the contact-us messages through ContactUsDataSource; callers get an ApiResult. */
class ContactUsRepository(
    private val dataSource: ContactUsDataSource,
    stateManager: NetworkStateManager
) : BaseRepository(stateManager) {

    /**
     * Uses the first message model and the data source's leaveMessage endpoint.
     */
    suspend fun postLeaveMsg(token: String, model: PostLeaveMsgModel): ApiResult<Any?> =
        executeSafely { dataSource.leaveMessage(token, model) }

    /**
     * Uses the V2 model and leaveMessageV2 instead, with the same result type.
     */
    suspend fun postLeaveMessage(token: String, model: PostLeaveMsgModelV2): ApiResult<Any?> =
        executeSafely { dataSource.leaveMessageV2(token, model) }
}
