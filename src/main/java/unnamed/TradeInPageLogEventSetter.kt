/*
 * Appends the trade-in page name under current_page to a tracker list; invoking the object does
 * exactly what addCurrentPageEvent does.
 */
package unnamed

object TradeInPageLogEventSetter :
    (MutableList<Pair<String, Any>>) -> Unit {

    override fun invoke(
        trackerList: MutableList<Pair<String, Any>>
    ) {
        addCurrentPageEvent(trackerList)
    }

    fun addCurrentPageEvent(
        trackerList: MutableList<Pair<String, Any>>
    ) {
        // Nothing checks for an existing current_page entry, so each call adds one more pair.
        with(trackerList){
            add("current_page" to "Credit Simulation (Trade In)")
        }
    }
}
