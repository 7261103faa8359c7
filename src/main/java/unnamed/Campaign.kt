/*
 * Holds one in-app campaign's fields. Only id and state can change after construction; every other
 * field is fixed.
 */
package unnamed

class Campaign(
    id: Long,
    campaignId: String,
    campaignType: String,
    status: String,
    templateType: String,
    state: CampaignState,
    startTime: Long,
    endTime: Long,
    interval: Long,
    priority: Long,
    metaPayload: String,
) {
    /**
     * Both setters only assign, so id and state act as plain mutable properties.
     */
    var id: Long = id
        set(value) {
            field = value
        }
    val campaignId: String = campaignId
    val campaignType: String = campaignType
    val status: String = status
    val templateType: String = templateType
    var state: CampaignState = state
        set(value) {
            field = value
        }
    val startTime: Long = startTime
    val endTime: Long = endTime
    val interval: Long = interval
    val priority: Long = priority
    val metaPayload: String = metaPayload
}
