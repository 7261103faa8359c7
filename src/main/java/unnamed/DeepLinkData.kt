package unnamed

import android.net.Uri
import android.os.Bundle

/**
 * Target of a deep link: activity name, data uri and extras.
 */
class DeepLinkData(
    /**
     * The activity name to which the deep link redirects
     */
    val activityName: String,

    /**
     * The intent data to pass to activity
     */
    val uri: Uri?,

    /**
     * The bundle data to pass to activity
     */
    val extras: Bundle?
)
