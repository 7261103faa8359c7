/*
 * Holds a required code plus a field c that has a default when omitted.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking.model

data class QuestionnairePost(
    val code: String,
    val c:String = ""
)
