/*
 * Appends three pairs to the caller's list, marking an event as coming from the HOME page with
 * POP_UP_PROMO as both user access and show reason.
 */
package id.co.sellara.mitsubishimotors.features.home

object PromoLogEventSetter {

    fun addPromoEvents(setMoengageLogEvent: MutableList<Pair<String, Any?>>) {
        setMoengageLogEvent.add("current_page" to "HOME")
        setMoengageLogEvent.add("user_access" to "POP_UP_PROMO")
        setMoengageLogEvent.add("show_reason" to "POP_UP_PROMO")
    }
}
