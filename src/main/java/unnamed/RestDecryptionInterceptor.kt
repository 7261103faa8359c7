/*
 * Decrypts the response held in the chain's key config and passes the request on with that
 * response through chain.createCipher. The whole body is replaced by the AES-256-GCM plaintext of
 * its "data" field. Bodies that are blank, the text "null", not JSON, or lacking a data string go
 * on unchanged. Every throwable is turned into an error result: -2 for a missing security module,
 * -1 for failed cryptography, -100 otherwise.
 */
package unnamed

import android.util.Base64
import com.moengage.core.internal.exception.CryptographyFailedException
import com.moengage.core.internal.exception.SecurityModuleMissingException
import org.json.JSONException
import org.json.JSONObject

class RestDecryptionInterceptor : RequestSigner {

    private val tag = "Core_RestClient_DecryptionInterceptor"

    override fun sign(chain: CryptoHelper): ChainResponse {
        try {
            chain.debugLog(tag, "intercept(): Will try to decrypt request ")
            // With no response there is nothing to decrypt, so the chain ends here with code -99.
            val response = chain.getKeyConfig().response() ?: return ChainResponse(
                ErrorResult(-99, "Response Can't be null for Decryption Interceptor")
            )
            chain.debugLog(tag, "intercept(): Response fetched from previous interceptor ")
            val request = chain.getKeyConfig().request()
            // Error responses are decrypted too, with the error message treated as the body.
            val body = when (response) {
                is DataPayload -> response.data
                is ErrorResult -> response.errorMessage
            }
            if (body.isBlank() || body.equals("null", ignoreCase = true)) {
                chain.debugLog(tag, "intercept(): Decrypting not required for this Response")
                return chain.createCipher(ChainRequest(request, response))
            }
            val jsonObject = try {
                JSONObject(body)
            } catch (e: JSONException) {
                // in case if the response is not proper json body response
                return chain.createCipher(ChainRequest(request, response))
            }
            // The null fallback makes a missing "data" key return null, and that response is
            // passed on untouched.
            val data = jsonObject.optString("data", null)
                ?: return chain.createCipher(ChainRequest(request, response))
            val decryptedResponse =
                decryptBody(request.networkDataEncryptionKey.encryptionKey, data)
            chain.debugLog(tag, "decrypted response body : $decryptedResponse")
            val decryptResponse = when (response) {
                is DataPayload -> DataPayload(decryptedResponse)
                is ErrorResult -> ErrorResult(response.errorCode, decryptedResponse)
            }
            return chain.createCipher(ChainRequest(request, decryptResponse))
        } catch (t: Throwable) {
            chain.errorLog(tag, "intercept(): ", t)
            return when (t) {
                is SecurityModuleMissingException -> ChainResponse(ErrorResult(-2, "Encryption failed!"))
                is CryptographyFailedException -> ChainResponse(ErrorResult(-1, "Encryption failed!"))
                else -> ChainResponse(ErrorResult(-100, ""))
            }
        }
    }

    @Throws(SecurityModuleMissingException::class, CryptographyFailedException::class)
    fun decryptBody(encryptionKey: String, body: String): String {
        return CryptoManager.decrypt(
            CryptoAlgorithm.AES_256_GCM,
            Base64.decode(encryptionKey, Base64.DEFAULT),
            body
        )
    }
}
