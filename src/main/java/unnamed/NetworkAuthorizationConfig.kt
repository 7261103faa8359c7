/*
 * Carries one immutable flag for whether JWT authorization is enabled. The Factory companion's
 * createDefault builds an instance with the flag off.
 */
package unnamed

class NetworkAuthorizationConfig(
    val isJwtEnabled: Boolean
) {

    override fun toString(): String {
        return "NetworkAuthorizationConfig(isJwtEnabled=$isJwtEnabled)"
    }

    companion object Factory {
        fun createDefault(): NetworkAuthorizationConfig {
            return NetworkAuthorizationConfig(
                isJwtEnabled = false
            )
        }
    }

}
