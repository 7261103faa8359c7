/*
 * Each method converts its request with the matching ViewCacheStore call. It then passes the
 * result to a RemoteRepository built from the same SdkInstance and returns that Holder. The class
 * keeps no other state.
 */
package unnamed

import com.moengage.inapp.internal.exceptions.ParseException
import org.json.JSONException

internal class InAppRepositoryImpl(
    private val sdkInstance: SdkInstance,
    private val apiManager: ViewCacheStore
) : MessageParser {

    private val remoteRepository: RemoteRepository = RemoteRepository(sdkInstance)

    /**
     * A ParseException or JSONException from either step propagates to the caller unchanged.
     */
    @Throws(ParseException::class, JSONException::class)
    override fun parseMessage(request: InAppRequest): Holder =
        remoteRepository.parseMessage(apiManager.messageRequest(request))

    @Throws(JSONException::class)
    override fun parsePayload(inAppMetaRequest: DeviceRequest): Holder =
        remoteRepository.parsePayload(apiManager.metaRequest(inAppMetaRequest))

    override fun toCampaign(request: InAppRequest): Holder =
        remoteRepository.toCampaign(apiManager.campaignRequest(request))

    override fun toAction(request: StatRequest): Holder =
        remoteRepository.toAction(apiManager.statRequest(request))
}
