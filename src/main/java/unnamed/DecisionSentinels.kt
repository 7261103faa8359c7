/*
 * Holds Tag marker objects; only NO_DECISION is reachable outside this object.
 */
package unnamed

object DecisionSentinels {
    val NO_DECISION: Any = Tag("NO_DECISION")
    private val RETRY_ATOMIC: Any = Tag("RETRY_ATOMIC")
}
