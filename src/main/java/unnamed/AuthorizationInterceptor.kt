/*
 * Adds a bearer token to the outgoing request and passes it on through chain.createCipher. If the
 * authorization handler refuses, or has no token, the chain stops with a 401 error result instead.
 */
package unnamed

class AuthorizationInterceptor(private val authorizationHandler: SdkAuthorizationHandler) :
    RequestSigner {

    private val tag = "Core_RestClient_AuthorizationInterceptor"

    override fun sign(chain: CryptoHelper): ChainResponse {
        chain.debugLog(tag, "intercept(): Will try to authorize request ")
        // This check runs before any token lookup, so a refused session stops the request without
        // reading the token.
        if (!authorizationHandler.shouldAuthorize()) {
            chain.errorLog(
                tag,
                "intercept(): Device authorization failed in current session "
            )
            return ChainResponse(
                ErrorResult(
                    401,
                    "Device authorization failed in current session"
                )
            )
        }
        val requestPayload = chain.getKeyConfig()
        // A null token also ends with a 401, so a request never goes out with the header "Bearer
        // null".
        val authToken = authorizationHandler.getToken()
            ?: return ChainResponse(
                ErrorResult(
                    401,
                    "Authorization Token can't be null"
                )
            )

        // The version header is set before the bearer header, on a request rebuilt from the one
        // the chain holds.
        val updatedRequest = RequestBuilder(requestPayload.request())
            .header("MOENGAGE-AUTH-VERSION", "v1")
            .apply {
                header("Authorization", "Bearer $authToken")
            }
            .build()

        return chain.createCipher(ChainRequest(updatedRequest))
    }
}
