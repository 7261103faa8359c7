/*
 * Base for arity-carrying lambdas that can also run as a continuation with an optional completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Reflection

internal abstract class ArityLambda(override val arity: Int, completion: Continuation<Any?>?) :
    ArityFunction<Any?>, ContinuationBase(completion) {

    constructor(arity: Int) : this(arity, null)

    /**
     * Prints as a lambda only when no completion is attached.
     */
    override fun toString(): String =
        if (completion == null)
            LambdaRenderer.renderLambdaToString(this)
        else
            super.toString()
}
