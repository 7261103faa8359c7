/*
 * Only expiryMillis is stored; the other two parameters are not kept.
 */
package unnamed

class OemWhitelistConfig(
    val expiryMillis: Long,
    refreshMillis: Long,
    whiteListedOems: Set<String>
)
