/*
 * Declares logging hooks and a cipher factory that turns a ChainRequest config into a
 * ChainResponse.
 */
package unnamed

import java.security.InvalidKeyException

interface CryptoHelper {
    fun debugLog(tag: String, message: String)
    fun errorLog(tag: String, message: String, throwable: Throwable? = null)
    @Throws(InvalidKeyException::class)
    fun createCipher(cipherConfig: ChainRequest): ChainResponse
    fun getKeyConfig(): ChainRequest
}
