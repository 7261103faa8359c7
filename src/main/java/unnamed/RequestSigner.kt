/*
 * Signs a CryptoHelper into a ChainResponse and may throw InvalidKeyException.
 */
package unnamed

import java.security.InvalidKeyException

interface RequestSigner {
    @Throws(InvalidKeyException::class)
    fun sign(requestBuilder: CryptoHelper): ChainResponse
}
