// Stand-in for the MoEngage SDK's exception thrown when encryption is asked for and the SDK's security module is absent
// from the app (here it always is: see unnamed/StorageSecurity.kt).
package com.moengage.core.internal.exception

class SecurityModuleMissingException(message: String? = null) : Exception(message)
