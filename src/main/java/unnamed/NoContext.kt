/*
 * Implements an empty coroutine context as a serializable singleton: lookups find no element, fold
 * returns the initial value, plus yields the other context, and minusKey returns itself.
 */
package unnamed

import java.io.Serializable
import kotlin.coroutines.CoroutineContext

public object EmptyCoroutineContext : CoroutineContext, Serializable {
    /**
     * Deserialization returns the single existing instance.
     */
    private fun readResolve(): Any = EmptyCoroutineContext

    public override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null
    public override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R = initial
    public override fun plus(context: CoroutineContext): CoroutineContext = context
    public override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this
    public override fun hashCode(): Int = 0
    public override fun toString(): String = "EmptyCoroutineContext"
}
