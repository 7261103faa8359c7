/*
 * Base for suspend lambdas: a continuation that also carries its arity. toString renders it as a
 * lambda when it has no completion, and as a continuation otherwise.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation

internal abstract class SuspendLambda(
    public override val arity: Int,
    completion: Continuation<Any?>?
) : InterceptedContinuation(completion), ArityFunction<Any?> {
    constructor(arity: Int) : this(arity, null)

    public override fun toString(): String = if (completion == null)
        LambdaRenderer.renderLambdaToString(this) // this is lambda
    else
        super.toString() // this is continuation
}
