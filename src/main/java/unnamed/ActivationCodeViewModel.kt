/*
 * Handles confirming an activation code and resending the OTP. Each call builds a salt string from
 * its inputs, sends a repository request with the token given by runWithToken, and maps the result
 * to a UI state. Confirmation results and resend results go out on two separate LiveData streams.
 */
package unnamed

import androidx.lifecycle.LiveData
import id.co.sellara.mitsubishimotors.features.profile.model.ActivCodePostModel
import id.co.sellara.mitsubishimotors.features.profile.model.ConfirmActCodePostModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

class ActivationCodeViewModel(
    private val editProfileRepository: EditProfileRepository
) : SessionViewModel(CachePrefs.instance.sessionToken, CachePrefs.instance) {

    /**
     * Holds confirmation outcomes only. Resend outcomes use mutableResendState, so neither flow
     * overwrites the other's state.
     */
    private val mutableState = SingleLiveEvent<ActivationUiState>()
    val state: LiveData<ActivationUiState> = mutableState

    private val mutableResendState = SingleLiveEvent<ResendUiState>()
    val resendState: LiveData<ResendUiState> = mutableResendState

    /**
     * Suspends, so the caller supplies the coroutine. showLoading runs before the request, and
     * hideLoading runs after runWithToken returns.
     */
    suspend fun confirmCode(code: String) {
        showLoading()
        // The salt is built from one key/value pair, "code" mapped to the entered code.
        val salt = mutableListOf(ModelSalt("code", code)).toSaltString()
        runWithToken { token ->
            val response = editProfileRepository.confirmActivationCode(token, ConfirmActCodePostModel(code, salt))
            handleResultWithMessage(
                response,
                { _, navigate ->
                    mutableState.value = ActivationUiState.Success(navigate)
                },
                { message, _, otpType, id ->
                    mutableState.value = ActivationUiState.Error(message, otpType, id)
                }
            )
        }
        hideLoading()
    }

    /**
     * Unlike confirmCode, this launches its own coroutine. It reports progress through resendState
     * (Loading, then Success or Error) rather than showLoading.
     */
    fun resendOtpCode(phone: String, otpType: String) {
        // An "sms" OTP is requested with the "phone" type
        val saltOtpType = if (otpType == "sms") "phone" else otpType
        launch {
            runWithToken { token ->
                val salt = mutableListOf(ModelSalt("phone", phone), ModelSalt("otp_type", saltOtpType)).toSaltString()
                mutableResendState.value = ResendUiState.Loading
                val response = editProfileRepository.requestActivationCode(
                    token,
                    ActivCodePostModel(phone, saltOtpType, salt)
                )
                handleResultSimpleCallback(
                    response,
                    { _, msg -> mutableResendState.value = ResendUiState.Success(msg, otpType) },
                    { msg, _ -> mutableResendState.value = ResendUiState.Error(msg) }
                )
            }
        }
    }
}
