// Stand-in for the MoEngage SDK's exception for a call made before the SDK has an app id, which the mirror
// SdkRequestHelper throws when building a request.
package com.moengage.core.exceptions

class SdkNotInitializedException(message: String? = null) : Exception(message)
