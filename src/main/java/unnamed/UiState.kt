package unnamed

/**
 * States of an OTP resend on the register validation screen.
 */
sealed class UiState {
    object Empty : UiState()
    object Loading : UiState()
    data class Failed(val message: String) : UiState()
    data class ResendSuccess(
        val type: String,
        val value: String,
        val inputType: String,
        val message: String
    ) : UiState()
}
