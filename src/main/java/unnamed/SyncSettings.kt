/*
 * Holds one immutable background-sync flag; the Factory companion builds the enabled case.
 */
package unnamed

class SyncSettings(val isBackgroundSyncEnabled: Boolean) {

    override fun toString(): String {
        return "(isBackgroundSyncEnabled=$isBackgroundSyncEnabled)"
    }

    companion object Factory {
        fun createEnabled(): SyncSettings {
            return SyncSettings(true)
        }
    }
}
