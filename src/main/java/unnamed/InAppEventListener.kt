/*
 * Receives in-app campaign updates: new campaigns, sync completion, expiries and deletions by id,
 * and clearing.
 */
package unnamed

interface InAppEventListener {
	fun onCampaignReceived(data: RetryRequest)
	fun onCampaignsSynced()
	fun onCampaignsExpired(expiredCampaignIds: List<String>)
	fun onCampaignsDeleted(deletedCampaignIds: List<String>)
	fun clearCampaigns()
}
