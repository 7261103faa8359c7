package unnamed

/** The activation-code check: its result, or the server's refusal (message, status code, response JSON). */
sealed class ActivationUiState {
    object Loading : ActivationUiState()
    data class Success(val message: String?) : ActivationUiState()
    data class Error(val otpMessage: String?, val statusCode: String?, val otpString: String?) : ActivationUiState()
}

/** Sending the code again: in progress, sent (with the channel it went by), refused, or no contact to send it to. */
sealed class ResendUiState {
    object Loading : ResendUiState()
    object InvalidContact : ResendUiState()
    data class Success(val message: String, val inputType: String) : ResendUiState()
    data class Error(val message: String) : ResendUiState()
}
