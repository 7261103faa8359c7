/*
 * Holds whether token registration is on, with a disabled factory and a toString that shows the
 * flag.
 */
package unnamed

class TokenRegistrationConfig(
    @JvmField val tokenRegistrationEnabled: Boolean
) {

    companion object {
        fun disabled(): TokenRegistrationConfig = TokenRegistrationConfig(tokenRegistrationEnabled = false)
    }

    override fun toString() = "(isTokenRegistrationEnabled=$tokenRegistrationEnabled)"
}
