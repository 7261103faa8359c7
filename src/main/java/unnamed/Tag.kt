/*
 * Wraps a string and renders it in angle brackets: "abc" becomes "<abc>".
 */
package unnamed

class Tag(val value: String) {
    override fun toString(): String {
        return "<$value>"
    }
}
