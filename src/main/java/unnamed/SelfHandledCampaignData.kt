/*
 * Adds a self-handled campaign to the in-app base data; toString prints it with the inherited
 * campaign data and account meta.
 */
package unnamed

class SelfHandledCampaignData(
    campaignData: CampaignData,
    accountMeta: AccountMeta,
    val campaign: SelfHandledCampaign
) : InAppBaseData(campaignData, accountMeta) {

    override fun toString(): String =
        "SelfHandledCampaignData(campaignData=$campaignData,accountMeta=$accountMeta, selfHandledCampaign=$campaign)"
}
