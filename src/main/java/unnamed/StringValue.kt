package unnamed

class StringValue constructor(private val value: String) : ValueProvider {
    override fun getValue(): String = value

    override fun toString(): String = getValue()

    /**
     * Equality and hashCode both depend only on the wrapped string, keeping them consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringValue) return false

        if (getValue() != other.getValue()) return false

        return true
    }

    override fun hashCode(): Int {
        return getValue()?.hashCode() ?: 0
    }
}
