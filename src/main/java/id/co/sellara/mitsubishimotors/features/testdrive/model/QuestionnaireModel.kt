/*
 * Carries one web view link string for a questionnaire.
 */
package id.co.sellara.mitsubishimotors.features.testdrive.model

data class QuestionnaireModel(
    val webview_link: String
)
