// Stand-in for the MoEngage SDK's exception for a missing or malformed payload-encryption key, which the mirror
// CampaignRepository declares its request builder throws.
package com.moengage.core.exceptions

class InvalidEncryptionKeyException(message: String? = null) : Exception(message)
