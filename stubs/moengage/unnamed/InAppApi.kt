// Stand-ins for the MoEngage in-app module's network side that the mirror InAppRepositoryImpl joins: its API client
// (ViewCacheStore: campaign, meta and stats calls) and the repository that parses the responses (RemoteRepository).
// The in-app module and MoEngage's in-app server are not part of the app: each call answers that no in-app server is
// there (ErrorResult -1), and a response parses to its JSON body or the error.
package unnamed

import org.json.JSONObject

// An in-app campaign request is the CampaignRequest the parser interface takes.
typealias InAppRequest = CampaignRequest

class ViewCacheStore(private val sdkInstance: SdkInstance, private val authorizationHandler: SdkAuthorizationHandler? = null) {
    private fun noServer(call: String): RequestResult {
        sdkInstance.logger.log(2) { "InApp $call : no in-app server in this build" }
        return ErrorResult(-1, "In-app module not available")
    }

    fun messageRequest(request: CampaignRequest) = noServer("campaign ${request.campaignId}")
    fun metaRequest(request: DeviceRequest) = noServer("meta")
    fun campaignRequest(request: CampaignRequest) = noServer("test campaign ${request.campaignId}")
    fun statRequest(request: StatRequest) = noServer("stats")
}

/** A parsed response: the JSON body of a successful call, else the ErrorResult. */
class ParsedResult(private val value: Any) : Holder {
    override fun get(): Any = value
}

class RemoteRepository(private val sdkInstance: SdkInstance) {
    private fun parse(result: RequestResult): Holder =
        ParsedResult(if (result is DataPayload) JSONObject(result.data) else result)

    fun parseMessage(result: RequestResult) = parse(result)
    fun parsePayload(result: RequestResult) = parse(result)
    fun toCampaign(result: RequestResult) = parse(result)
    fun toAction(result: RequestResult) = parse(result)
}
