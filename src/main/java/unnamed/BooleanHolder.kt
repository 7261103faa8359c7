/*
 * Mutable holder for a single flag that starts out false.
 */
package unnamed

class BooleanHolder {
    var enabled: Boolean = false
}
