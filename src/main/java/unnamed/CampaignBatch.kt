/*
 * Groups a list of campaigns with one start and one end time.
 */
package unnamed

class CampaignBatch(
    val campaigns: List<Campaign>,
    val startTime: Long,
    val endTime: Long
)
