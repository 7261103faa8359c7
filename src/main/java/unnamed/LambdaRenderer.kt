package unnamed

/*
 * How SuspendLambda.kt renders a lambda that has no completion: as the stdlib's Reflection.renderLambdaToString does
 * for its Lambda and FunctionBase, from the function interface the lambda's class implements first
 * ("(kotlin.Int) -> kotlin.String" style names lose their "kotlin.jvm.functions." prefix).
 */
internal object LambdaRenderer {
    private const val FUNCTIONS_PACKAGE = "kotlin.jvm.functions."

    fun renderLambdaToString(lambda: ArityFunction<*>): String {
        val result = lambda.javaClass.genericInterfaces[0].toString()
        return if (result.startsWith(FUNCTIONS_PACKAGE)) result.substring(FUNCTIONS_PACKAGE.length) else result
    }
}
