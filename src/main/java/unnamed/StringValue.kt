/*
 * Wraps a string as a value that compares and hashes by its text and prints as that text.
 */
package unnamed

class StringValue constructor(override val value: String) : ValueProvider {

    override fun toString(): String = value

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringValue) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value?.hashCode() ?: 0
    }
}
