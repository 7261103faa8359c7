package unnamed

/**
 * Two Parameters function - ((T1,T2) -> Result value)
 */
interface TwoParamFunction<in T1, in T2, out Result> : BaseFunction<Result> {
    /**
     * As an operator, an instance can be called like f(a, b).
     */
    operator fun invoke(value1: T1, value2: T2): Result
}
