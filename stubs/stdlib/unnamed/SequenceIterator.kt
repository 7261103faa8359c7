@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/*
 * Stand-in: the iterator SequenceBuilderKt.kt's iteratorOf builds (the stdlib's SequenceBuilderIterator is private to
 * kotlin.sequences). It is the scope the builder's block yields into and that block's completion: each hasNext runs
 * the block on to its next yield (setNextStep gives the block's first step), and the block's end ends the iteration.
 * Nothing in the app uses it.
 */
class SequenceIterator<T> : SequenceScope<T>(), Iterator<T>, Continuation<Unit> {
    private var nextValue: Any? = NoValue
    private var nextStep: Continuation<Unit>? = null

    fun setNextStep(step: Continuation<Unit>) {
        nextStep = step
    }

    override fun hasNext(): Boolean {
        while (nextValue === NoValue) {
            val step = nextStep ?: return false
            nextStep = null
            step.resume(Unit)
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException()
        val value = nextValue as T
        nextValue = NoValue
        return value
    }

    override suspend fun yield(value: T) {
        nextValue = value
        return suspendCoroutineUninterceptedOrReturn { step ->
            nextStep = step
            COROUTINE_SUSPENDED
        }
    }

    override suspend fun yieldAll(iterator: Iterator<T>) {
        for (value in iterator) yield(value)
    }

    // The block has ended: its failure is thrown to the caller of hasNext, and no step is left.
    override fun resumeWith(result: Result<Unit>) {
        result.getOrThrow()
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    private object NoValue
}
