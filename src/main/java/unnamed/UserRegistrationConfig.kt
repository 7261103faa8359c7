/*
 * Holds one registration-enabled flag; createDisabled builds the false case, and toString labels
 * the flag isRegistrationEnabled.
 */
package unnamed

class UserRegistrationConfig(
    val registrationEnabled: Boolean,
) {
    companion object {
        fun createDisabled() = UserRegistrationConfig(
            registrationEnabled = false
        )
    }

    override fun toString(): String {
        return "UserRegistrationConfig(" +
                "isRegistrationEnabled=$registrationEnabled" +
                ")"
    }
}
