/*
 * Holds a single questionnaire web view link as a string.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model

data class QuestionnaireModel(
    val webview_link: String
)
