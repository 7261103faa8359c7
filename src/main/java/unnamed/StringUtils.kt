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

    fun orDefault(text: String?, default: String = "-"): String = text.orDefault(default)

    fun toDisplayText(text: String?): String = orDash(text)

    fun display(text: String?): String = orDash(text)

    fun displayText(text: String?): String = orDash(text)

    fun maskPhone(phone: String): String = phone.maskPhone()

    fun maskEmail(email: String): String = email.maskEmail()
}

/** The text, or [default] when there is none. */
fun String?.orDefault(default: String = "-"): String = if (isNullOrBlank()) default else this

fun String?.toDisplayText(): String = StringUtils.orDash(this)

/** A phone number as shown where a code was sent to it: the first four and last three digits, e.g. 0812*****678. */
fun String.maskPhone(): String =
    if (length <= 7) this else take(4) + "*".repeat(length - 7) + takeLast(3)

/** An e-mail address as shown where a code was sent to it: the first two letters and the domain, e.g. jo****@mail.com. */
fun String.maskEmail(): String {
    val at = indexOf('@')
    if (at <= 2) return this
    return take(2) + "*".repeat(at - 2) + substring(at)
}
