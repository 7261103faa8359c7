/*
 * Records one decision per object. resolve reads the stored decision and, only when none exists,
 * calls the subclass's prepare and publishes the outcome through decide. It then always passes the
 * agreed result to complete. Threads racing in decide all see whichever value the first successful
 * compare-and-set stored.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class Consensus<T>() : PriorityItem() {
    companion object {
        val UPDATER = AtomicReferenceFieldUpdater.newUpdater(Consensus::class.java, Any::class.java, "_consensus")
    }

    @Volatile
    private var _consensus: Any? = DecisionSentinels.noDecision
    override val sortKey get() = this

    abstract fun complete(expect: T, result: Any?)

    open val opSize: Long get() = 0

    abstract fun prepare(expect: T): Any?

    @Suppress("UNCHECKED_CAST")
    final override fun resolve(expect: Any?): Any? {
        // check decision

        var result = _consensus

        if (result === DecisionSentinels.noDecision) {
            result = prepare(expect as T)
            result = decide(result)
        }

        complete(expect as T, result)

        return result
    }

    /*
     * Stores the value unless a decision was already made; returns the decided value
     */
    fun decide(value: Any ?): Any? {
        if(DebugFlags.ASSERTIONS_ENABLED) {
            if (value === DecisionSentinels.noDecision) throw AssertionError()
        }

        val current = this._consensus

        // A decision already stored wins, so a late value is dropped without a compare-and-set.
        if(current !== DecisionSentinels.noDecision) return current

        // On a lost race the winning thread's value is re-read, so every caller returns the same
        // decision.
        return if (UPDATER.compareAndSet(this, DecisionSentinels.noDecision, value)) {
            value
        } else {
            _consensus
        }
    }
}
