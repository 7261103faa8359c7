/*
 * Tells whether a path ends with any of the given extensions; an empty extension array gives
 * false.
 */
package unnamed

import java.util.Locale

object FileTypeMatcher {
    fun matches(extensions: Array<String>, path: String): Boolean {
        for (extension in extensions) {
            // Only the path is lowercased, so "photo.JPG" matches ".jpg" but an extension written
            // as ".JPG" never matches.
            val pathLowerCase = path.lowercase(Locale.getDefault())
            if (pathLowerCase.endsWith(extension)) {
                return true
            }
        }
        return false
    }
}
