/*
 * Holds the DataCenter value this module uses as its default.
 */
package unnamed

import com.moengage.core.DataCenter

object DataCenterDefaults {

    // Default data center.
    internal val defaultDataCenter = DataCenter.DATA_CENTER_1
}
