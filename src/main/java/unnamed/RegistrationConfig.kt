package unnamed

/**
 * Configuration for app registration.
 *
 * Controls whether new user registration is enabled.
 *
 * @property isRegistrationEnabled Whether registration is allowed
 */
class RegistrationConfig(
    val isRegistrationEnabled: Boolean
) {
    override fun toString(): String {
        return "(isRegistrationEnabled=$isRegistrationEnabled)"
    }

    companion object {
        /**
         * Registration is enabled unless a config says otherwise.
         */
        fun createDefault(): RegistrationConfig {
            return RegistrationConfig(isRegistrationEnabled = true)
        }
    }
}
