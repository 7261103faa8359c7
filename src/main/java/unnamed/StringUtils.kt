package unnamed

import android.util.Patterns

/** Text checks and display helpers of the forms and detail screens. */
object StringUtils {

    /** Letters, digits, spaces and the punctuation of names and addresses (. , ' - /) only. */
    fun isValidInput(text: String?): Boolean = !text.isNullOrBlank() && text.all { it.isLetterOrDigit() || it in " .,'-/" }

    fun isNumericOnly(text: String?): Boolean = !text.isNullOrEmpty() && text.all { it.isDigit() }

    fun isNullOrEmpty(text: String?): Boolean = text.isNullOrEmpty()

    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    fun isEmail(text: String?): Boolean = !text.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(text).matches()

    fun isValidEmail(text: String?): Boolean = isEmail(text)

    /** The text, or "-" when there is none. */
    fun orDash(text: String?): String = if (text.isNullOrBlank()) "-" else text
}
