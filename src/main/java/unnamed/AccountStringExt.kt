package unnamed

import android.text.TextUtils

// String forms of the checks and masks that the OTP screens call on the entered value.

/** A phone number is entered as digits only, e.g. "08123456789". */
fun String.isPhoneNumber(): Boolean = isNotEmpty() && TextUtils.isDigitsOnly(this)

fun String.maskEmail(): String = StringUtils.maskEmail(this)

fun String.maskPhoneNumber(): String = StringUtils.maskPhone(this)

fun String.maskPhone(): String = StringUtils.maskPhone(this)

fun String.formatPhone(): String = StringUtils.formatPhone(this)
