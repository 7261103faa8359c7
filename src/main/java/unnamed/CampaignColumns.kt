/*
 * Lists the three column names _id, campaign_id and ttl, in this order.
 */
package unnamed

internal object CampaignColumns {
    val columns = arrayOf(
        "_id",
        "campaign_id",
        "ttl"
    )
}
