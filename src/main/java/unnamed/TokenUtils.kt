/*
 * Removes a leading "|ID|" marker, so "|ID|abc" becomes "abc".
 */
package unnamed

fun stripIdPrefix(token: String): String {
    // A blank token or one without the marker is returned unchanged.
    return if (!token.isBlank() && token.startsWith("|ID|")) {
        token.substring("|ID|".length)
    } else {
        token
    }
}
