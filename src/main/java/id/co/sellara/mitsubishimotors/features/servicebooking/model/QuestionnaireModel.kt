/*
 * Carries one non-null webview_link string for a questionnaire, with no default.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

data class QuestionnaireModel(
    val webview_link: String
)
