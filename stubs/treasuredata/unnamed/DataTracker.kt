// Stand-in for the TreasureData analytics SDK (its TreasureData class, named DataTracker here): keeps the settings
// and the events it is given in memory and logs them; sends nothing.
package unnamed

import android.util.Log

class DataTracker private constructor() {
    var database: String? = null
        private set

    fun setDefaultDatabase(database: String) {
        this.database = database
    }

    companion object {
        private val shared = DataTracker()
        var writeKey: String? = null
            private set
        var cipherKey: String? = null
            private set
        var endpoint: String? = null
            private set
        var started = false
            private set

        fun setApiKey(key: String) { writeKey = key }
        fun setEncryptionKey(key: String) { cipherKey = key }
        fun setApiEndpoint(endpoint: String) { this.endpoint = endpoint }
        fun sharedInstance() = shared

        fun start() {
            started = true
            Log.d("DataTracker", "started, endpoint $endpoint, database ${shared.database}")
        }
    }
}
