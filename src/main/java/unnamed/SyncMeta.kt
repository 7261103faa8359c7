/*
 * Holds an id, sync interval, sync type and optional PersistableBundle extras; the three-argument
 * constructor sets extras to null.
 */
package unnamed

import android.os.PersistableBundle

class SyncMeta(
    val id: Int,
    val syncInterval: Long,
    val syncType: String,
    val extras: PersistableBundle?
) {
    constructor(id: Int, syncInterval: Long, syncType: String) : this(id, syncInterval, syncType, null)

    override fun toString(): String =
        "SyncMeta(id=" + id + ", syncInterval=" + syncInterval + ", syncType='" + syncType + "', extras=" + extras + ')'
}
