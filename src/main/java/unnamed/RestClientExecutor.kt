/*
 * Runs a NetworkRequest through its interceptor chain and returns that chain's result, turning
 * anything thrown into an ErrorResult instead of propagating it.
 */
package unnamed

internal class RestClientExecutor(val request: NetworkRequest, val sdkInstance: SdkInstance) {

    private val logTag = "Core_RestClient ${request.uri.encodedPath} ${request.requestType}"

    fun execute(): RequestResult {
        try {
            val executor = ChainRequest(request)
            return InterceptorChain(
                interceptors = request.interceptors,
                interceptorRequest = executor,
                sdkInstance = sdkInstance
            ).createCipher(executor).result
        } catch (e: Throwable) {
            if (request.shouldLogRequest) {
                sdkInstance.logger.log(1, e) {
                    "$logTag execute(): "
                }
            }
            // Any Throwable, not only Exceptions, ends here as code -100, and it is logged only
            // when the request allows logging.
            return ErrorResult(-100, "")
        }
    }

    fun executeRequest(): RequestResult {
        return execute()
    }
}
