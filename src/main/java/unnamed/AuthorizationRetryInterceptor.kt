/*
 * Sends a request and, if it comes back as a 401 error, asks the authorization handler for a new
 * token and sends it once more. The old token is read from the request's Authorization header and
 * passed to the handler. A non-null token is written into a rebuilt request, and that second
 * attempt's response is returned as is. A null token, or any other outcome of the first attempt,
 * returns the first result.
 */
package unnamed

import java.security.InvalidKeyException

class AuthorizationRetryInterceptor(private val authorizationHandler: SdkAuthorizationHandler) : RequestSigner {
    private val retryTag = "Core_RestClient_AuthorizationRetryInterceptor";

    @Throws(InvalidKeyException::class)
    override fun sign(chain: CryptoHelper): ChainResponse {

        chain.debugLog(retryTag, "intercept(): Will Retry to authorize request if required ");
        val chainRequest = chain.getKeyConfig();
        val firstApiResult = chain.createCipher(chainRequest).result();
        // The "Bearer " prefix is dropped only when present, so "Bearer abc" gives "abc"; a
        // missing header gives null.
        val expectedToken = chainRequest.request().headers()["Authorization"]?.removePrefix("Bearer ");
        if (firstApiResult is ErrorResult && firstApiResult.errorCode == 401) {
            chain.debugLog(retryTag, "intercept(): API Unauthorised response, try to authorize device");
            // A null reply means no retry can be made.
            val newToken = authorizationHandler.authorizeDeviceIfRequired(expectedToken);
            if (newToken != null) {
                val updatedRequest = RequestBuilder(chainRequest.request())
                    .header("Authorization", ("Bearer " + newToken))
                    .build();
                // There is only one retry: a second 401 is returned without asking for another
                // token.
                return chain.createCipher(ChainRequest(updatedRequest, firstApiResult));
            } else {
                // No new token provided, cannot retry
                return ChainResponse(firstApiResult);
            }
        }
        return ChainResponse(firstApiResult);
    }
}
