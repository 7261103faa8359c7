/*
 * Passes a request through an ordered list of RequestSigner interceptors without changing the
 * chain itself. createCipher gives the interceptor at index a new chain, advanced to index + 1,
 * that carries the request. Once index reaches the end of the list, it returns a fallback response
 * instead. Debug and error logging happen only when the request's shouldLogRequest flag is set.
 */
package unnamed

import java.security.InvalidKeyException

/**
 * @param index: index for Interceptor
 * @param interceptors: order of interceptor to do chain
 * @param interceptorRequest: object request that passed to interceptor
 * Interceptor Chain
 * Objects of this class are considered immutable.
 */

internal class InterceptorChain internal constructor(
    private val index: Int = 0,
    private val interceptors: List<RequestSigner>,
    private val interceptorRequest: ChainRequest,
    private val sdkInstance: SdkInstance
) : CryptoHelper {

    override fun getKeyConfig(): ChainRequest
        = interceptorRequest

    @Throws(InvalidKeyException::class)
    override fun createCipher(request: ChainRequest): ChainResponse {
        // With two interceptors, indexes 0 and 1 delegate and index 2 ends the chain.
        return if (index >= interceptors.size) {
            failResponse(request)
        } else interceptors[index].sign(withIndex(index + 1, request))
    }

    override fun debugLog(tag: String, log: String) {
        if (interceptorRequest.request.shouldLogRequest) {
            sdkInstance.logger.log(4) {
                "$tag ${interceptorRequest.request.uri.encodedPath} ${interceptorRequest.request.requestType} $log"
            }
        }
    }

    override fun errorLog(tag: String, log: String, e: Throwable?) {
        if (interceptorRequest.request.shouldLogRequest) {
            sdkInstance.logger.log(1, e) {
                "$tag ${interceptorRequest.request.uri.encodedPath} ${interceptorRequest.request.requestType} $log"
            }
        }
    }

    fun withIndex(index: Int, interceptorRequest: ChainRequest): InterceptorChain {
        return InterceptorChain(index, interceptors, interceptorRequest, sdkInstance)
    }

    /**
     * A response already on the request wins; otherwise the result is an ErrorResult with code
     * -100 and an empty message.
     */
    private fun failResponse(request: ChainRequest): ChainResponse {
        return if (request.response != null) {
            ChainResponse(request.response!!)
        } else {
            ChainResponse(ErrorResult(-100, ""))
        }
    }
}
