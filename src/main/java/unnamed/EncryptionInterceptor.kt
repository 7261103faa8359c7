/*
 * Encrypts an outgoing request body before passing the request on. sign reads the current request
 * and its encryptionConfig. It replaces a non-null body with a JSON object whose "data" field
 * holds the AES-256-GCM ciphertext and adds algorithm and key-version headers. It then returns the
 * response that chain.createCipher gives for the rebuilt request. Anything thrown is logged and
 * turned into a ChainResponse carrying an ErrorResult rather than propagated.
 */
package unnamed

import android.util.Base64
import com.moengage.core.internal.exception.CryptographyFailedException
import com.moengage.core.internal.exception.SecurityModuleMissingException
import org.json.JSONObject

internal class EncryptionInterceptor : RequestSigner {

    private val tag = "Core_RestClient_EncryptionInterceptor"
    override fun sign(chain: CryptoHelper): ChainResponse {
        /*
            1. Get the request body; if the body is null, do not encrypt it
            2. Encrypt the body and assign it to the builder
            3. Add the encryption headers
            4. Send the request by proceeding the chain
        */
        return try {
            chain.debugLog(tag, "intercept(): Will try to encrypt request ")
            val request = chain.getKeyConfig()
            chain.debugLog(tag, "intercept() : Request Body: ${request.request.requestBody}")
            val configuration = chain.getKeyConfig().request.encryptionConfig
            val newRequest = RequestBuilder(request.request)
            // A null body is left untouched, yet the encryption headers below are still added.
            if (request.request.requestBody != null) {
                newRequest.setBody(
                    JSONObject().put(
                        "data",
                        encryptBody(configuration.encryptionKey, request.request.requestBody)
                    )
                )
            }
            newRequest.addHeader("MOE-PAYLOAD-ENC-ALGO", "V2")
                .addHeader("MOE-PAYLOAD-ENC-KEY-VERSION", configuration.keyVersion)
            chain.createCipher(ChainRequest(newRequest.build()))
        } catch (t: Throwable) {
            chain.errorLog(tag, "intercept(): ", t)
            // Error codes differ by cause: -2 for a missing security module, -1 for a cryptography
            // failure, and -100 with an empty message for anything else, including failures raised
            // by createCipher inside the try.
            when (t) {
                is SecurityModuleMissingException -> return ChainResponse(
                    ErrorResult(
                        -2,
                        "Encryption failed!"
                    )
                )
                is CryptographyFailedException -> return ChainResponse(
                    ErrorResult(
                        -1,
                        "Encryption failed!"
                    )
                )
                else -> return ChainResponse(
                    ErrorResult(
                        -100,
                        ""
                    )
                )
            }
        }
    }

    /**
     * Base64-decodes the key with default flags and encrypts the body's JSON string with the
     * shared CryptoManager instance, returning the ciphertext string.
     */
    private fun encryptBody(encryptionKey: String, requestBody: JSONObject): String {
        CryptoManager.instance.apply {
           return encrypt(
                EncryptionAlgorithm.AES_256_GCM,
                Base64.decode(encryptionKey, Base64.DEFAULT),
                requestBody.toString()
            )
        }
    }

}
