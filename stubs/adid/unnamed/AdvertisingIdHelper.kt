// Stand-in for the Play Services advertising-id lookup (an ad service, not rebuilt): one random id per process, tracking allowed.
package unnamed

import android.content.Context
import java.util.UUID

object AdvertisingIdHelper {
    private val id: String by lazy { UUID.randomUUID().toString() }

    fun fetch(context: Context): AdvertisingIdInfo = AdvertisingIdInfo(id, 0)
}
