/*
 * Requires implementers to supply a single read-only string value.
 */
package unnamed

interface ValueProvider {
    val value: String
}
