// Stand-in for MoEngage's push helpers (MoEPushHelper's isFromMoEngagePlatform / handlePushPayload): tells a MoEngage
// campaign push (its data carries push_from=moengage) from the app's own messages, and keeps the campaign payloads it
// is handed in memory and logs them; shows nothing and sends nothing.
package unnamed

import android.content.Context

class MoengageData private constructor() {
    fun isMoengagePayload(data: Map<String, String>): Boolean = data["push_from"] == "moengage"

    companion object {
        private val instance = MoengageData()
        fun getInstance(): MoengageData = instance
    }
}

class MoengageHandler private constructor() {
    /** The campaign payloads handed over since start. */
    val payloads = java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>()

    fun handlePayload(context: Context, data: Map<String, String>) {
        payloads.add(HashMap(data))
        Logger.info("MoEngage push payload: $data")
    }

    companion object {
        private val instance = MoengageHandler()
        fun getInstance(): MoengageHandler = instance
    }
}
