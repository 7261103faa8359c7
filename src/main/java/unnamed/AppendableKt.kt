/*
 * Appends a value using the transform if one is given; otherwise it appends null, character
 * sequences and chars directly, and anything else through toString().
 */
package unnamed

fun <T> Appendable.appendTo(value: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(value))
        value == null -> append(null as CharSequence?)
        value is CharSequence? -> append(value)
        value is Char -> append(value)
        else -> append(value.toString())
    }
}
