/*
 * Storage contract for in-app campaigns and their stats records, together with the last update
 * time, SDK status, global state and request building. Implementations own persistence; callers
 * read, update, count and delete campaigns by numeric id or by campaignId string.
 */
package unnamed

import com.moengage.core.exceptions.InvalidEncryptionKeyException
import org.json.JSONException

internal interface CampaignRepository {
    fun getLastUpdateTime(): Long

    fun setLastUpdateTime(updateTime: Long)

    fun saveCampaigns(campaigns: MutableList<Campaign>)

    @Throws(JSONException::class)
    fun getSdkStatus(): SdkStatus

    fun hasCampaigns(): Boolean

    fun clearCampaigns()

    fun getCampaignCount(): Int

    fun deleteCampaign(campaignId: Long)

    fun getAllCampaigns(): MutableList<Campaign>

    fun getCampaign(campaignId: String): Campaign?

    fun getActiveCampaigns(): List<Campaign>

    /**
     * Can fail with an encryption key error as well as a JSON error, so callers must handle both.
     */
    @Throws(InvalidEncryptionKeyException::class, JSONException::class)
    fun buildRequest(): BaseRequest

    fun getLastCheckTime(): Long

    fun incrementShowCount(campaignId: Long)

    fun markClicked(campaignId: Long)

    fun getPendingCampaigns(): List<Campaign>

    fun insertStatsRecord(record: InAppStatsRecord): Long

    fun getStatsCount(): Long

    fun deleteExpiredCampaigns()

    fun getShowableCampaigns(): List<Campaign>

    fun updateCampaignState(campaignState: CampaignState, campaignId: String): Int

    fun getGlobalState(): InAppGlobalState

    fun getStatsRecords(maxCount: Int): List<InAppStatsRecord>

    fun updateStatsRecord(record: InAppStatsRecord): Int

    fun deleteStatsRecord(id: Long)
}
