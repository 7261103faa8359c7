/*
 * Pairs campaign data with account metadata, which is passed on to AccountMetaBase. The class is
 * open, and its toString prints both values.
 */
package unnamed

    open class
    InAppBaseData(
        val campaignData: CampaignData,
        accountMeta: AccountMeta
    ): AccountMetaBase(
        accountMeta
    ) {
        // Reuses the source instance's object references rather than copying them.
        constructor(inAppBaseData: InAppBaseData):
                this(
                    inAppBaseData.campaignData,
                    inAppBaseData.accountMeta)

        override fun toString(): String {
            return "InAppBaseData(" +
                "campaignData='$campaignData', " +
                "accountMeta=$accountMeta)"
        }
    }
