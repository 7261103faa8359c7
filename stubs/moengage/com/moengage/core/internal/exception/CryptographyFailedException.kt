// Stand-in for the MoEngage SDK's exception for a failed encryption or decryption, which the SDK mirror copies
// declare in their @Throws lists.
package com.moengage.core.internal.exception

class CryptographyFailedException(message: String? = null) : Exception(message)
