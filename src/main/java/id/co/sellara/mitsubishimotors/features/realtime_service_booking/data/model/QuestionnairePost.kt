/*
 * Pairs a required code with c, which callers may omit.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class QuestionnairePost(
    val code: String,
    val c: String = ""
)
