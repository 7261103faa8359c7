/*
 * Column projection for reading stored campaigns: row id, campaign id, payload and expiry time.
 */
package unnamed

import android.provider.BaseColumns

internal object CampaignTableColumns {

  val projection = arrayOf(
    BaseColumns._ID,
    "campaign_id",
    "campaign_payload",
    "expiry_time"
  )
}
