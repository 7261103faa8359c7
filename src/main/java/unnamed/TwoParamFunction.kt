package unnamed

/**
 * Two Parameters function - ((T1,T2) -> Result value)
 */
interface TwoParamFunction<in T1, in T2, out Result> : (T1, T2) -> Result {
    /**
     * As an operator, an instance can be called like f(a, b).
     */
    override operator fun invoke(value1: T1, value2: T2): Result
}
