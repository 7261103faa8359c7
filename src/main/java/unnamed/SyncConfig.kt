/*
 * Holds three immutable sync settings, with a factory for defaults and a toString that lists each
 * value.
 */
package unnamed

class SyncConfig(
    val isPeriodicSyncEnabled: Boolean,
    val periodicSyncInterval: Long,
    val isBackgroundSyncEnabled: Boolean,
) {
    companion object {
        /**
         * The defaults enable both periodic and background sync and set the interval to -1.
         */
        fun defaultConfig(): SyncConfig {
            return SyncConfig(
                isPeriodicSyncEnabled = true,
                periodicSyncInterval = -1L,
                isBackgroundSyncEnabled = true
            )
        }
    }

    override fun toString(): String {
        return "(isPeriodicSyncEnabled=$isPeriodicSyncEnabled, periodicSyncInterval=$periodicSyncInterval, " +
                "isBackgroundSyncEnabled=$isBackgroundSyncEnabled)"
    }
}
