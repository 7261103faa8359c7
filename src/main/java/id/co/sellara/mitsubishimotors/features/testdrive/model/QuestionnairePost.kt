/*
 * Pairs a required code string with an optional second field c.
 */
package id.co.sellara.mitsubishimotors.features.testdrive.model

data class QuestionnairePost(
    val code : String,
    val c : String = ""
)
