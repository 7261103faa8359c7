/*
 * Supplies the setTdLogEvent parameters for a tap on "No": the FAQ detail page label and the
 * session user id.
 */
package id.co.sellara.mitsubishimotors.features.faq.ui

import unnamed.UserSession

object NotHelpTdParams : (MutableList<Pair<String, Any?>>) -> Unit {
    override fun invoke(params: MutableList<Pair<String, Any?>>) {
        with(params) {
            add("current_page" to "FAQ Detail")
            add("user_id" to UserSession.instance.getUserId())
        }
    }
}
