/*
 * Appends three pairs to the caller's list, marking an event as coming from the HOME page with
 * RATE_APP as both user access and show reason.
 */
package id.co.sellara.mitsubishimotors.features.home

object RateAppLogEventSetter {
    fun addRateAppEvents(setMoengageLogEvent: MutableList<Pair<String, Any?>>) {
        setMoengageLogEvent.add("current_page" to "HOME")
        setMoengageLogEvent.add("user_access" to "RATE_APP")
        setMoengageLogEvent.add("show_reason" to "RATE_APP")
    }
}
