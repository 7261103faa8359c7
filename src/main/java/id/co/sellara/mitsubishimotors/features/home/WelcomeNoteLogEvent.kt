/*
 * Adds welcome-note analytics fields based on the intent's Welcome_note_type extra: each known
 * type appends its current_page along with success_status true, while any other value or a missing
 * extra leaves the list unchanged.
 */
package id.co.sellara.mitsubishimotors.features.home

internal class WelcomeNoteLogEvent(val activity: HomeActivity) : (MutableList<Pair<String, Any?>>)->Unit {
    override fun invoke(logEvent: MutableList<Pair<String, Any?>>) {
        when (activity.intent.getStringExtra("Welcome_note_type")) {
            "After-Registration" -> {
                logEvent.add("current_page" to "Home")
                logEvent.add("success_status" to true)

            }
            "After-Warranty-Activation" -> {
                logEvent.add("current_page" to "Activation Warranty")
                logEvent.add("success_status" to true)

            }
        }
    }

}
