package unnamed

public abstract class PriorityItem {
    /**
     * Sort key of this item, or `null` when it has none.
     */
    abstract val sortKey: Consensus<*>?

    abstract fun resolve(value: Any?): Any?

    /**
     * True only when both items have a sort key and this one's
     * sequence number is lower than the other's.
     */
    fun precedes(other: PriorityItem): Boolean {
        val thisKey = sortKey ?: return false
        val otherKey = other.sortKey ?: return false
        // With equal numbers, neither item precedes the other.
        return thisKey.sequenceNumber < otherKey.sequenceNumber
    }

    override fun toString(): String = "${getSimpleClassName()}@${getIdentityHash()}"
}
