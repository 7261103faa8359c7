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

    /** The day of a "yyyy-MM-dd[ HH:mm[:ss]]" date as "dd MMM yyyy" ("-" when there is none). */
    fun formatDate(date: String?): String =
        DateUtils.convertDateFormat(date?.take(10), "yyyy-MM-dd", "dd MMM yyyy") ?: orDash(date)

    /** The "HH:mm" time of a "yyyy-MM-dd HH:mm[:ss]" date, or "" when it carries none. */
    fun formatTime(date: String?): String = date?.substringAfter(' ', "")?.take(5).orEmpty()

    fun display(text: String?): String = orDash(text)

    /** A colour as the catalogue writes it ("PUTIH MUTIARA", "silver_metalik") in words: "Putih Mutiara", "Silver Metalik". */
    fun formatColorName(color: String): String =
        color.replace('_', ' ').trim().split(Regex("\\s+")).joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.uppercase() } }

    fun displayText(text: String?): String = orDash(text)

    /** The e-mail with its name hidden but the first letter: "budi@example.com" gives "b***@example.com". */
    fun maskEmail(email: String): String {
        val at = email.indexOf('@')
        return if (at <= 0) email else email.take(1) + "***" + email.substring(at)
    }

    /** The phone number with its middle hidden: "08123456789" gives "0812****789". */
    fun maskPhone(phone: String): String =
        if (phone.length <= 7) phone else phone.take(4) + "*".repeat(phone.length - 7) + phone.takeLast(3)

    /* The OTP screens show where a code went under these names too. */
    fun formatEmail(email: String): String = maskEmail(email)

    fun formatPhoneNumber(phone: String): String = maskPhone(phone)

    fun formatPhone(phone: String): String = maskPhone(phone)
}

/** The text, or [default] when there is none. */
fun String?.orDefault(default: String = "-"): String = if (isNullOrBlank()) default else this

fun String?.toDisplayText(): String = StringUtils.orDash(this)

/** The text helpers under the name the promo screens use. */
typealias StringCommon = StringUtils
