/*
 * Holds feedback on one FAQ question, keyed by question_id, where feedback and reason default to
 * null.
 */
package id.co.sellara.mitsubishimotors.features.faq.model

data class FeedbackModel(
    val question_id: Int,
    val is_helpful: String,
    val feedback: String? = null,
    val reason: String? = null,
    val c: String
)
