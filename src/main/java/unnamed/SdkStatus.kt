/*
 * Immutable enabled flag; being a data class gives value equality and copy.
 */
package unnamed

data class SdkStatus(val isEnabled: Boolean)
