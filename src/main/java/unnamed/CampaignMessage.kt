package unnamed

/**
 * A campaign message.
 *
 * @property campaignId Campaign identifier
 * @property payload Message payload
 */
class CampaignMessage(
    val id: Long,
    val campaignId: String,
    val timestamp: Long,
    val payload: String
)
