/*
 * Requests a login OTP for a phone number or email and reports progress to observers through
 * `state`. requestOtp classifies the input, builds a salt string from flag, type and value
 * entries, posts Loading, and launches the repository call, which ends in Success or Failed.
 */
package unnamed

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.login.model.LoginOtpParamsModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

class LoginWithOtpReqViewModel(private val repository: LoginApiRepository) : BaseViewModel() {
    private val mutableState = MutableLiveData<OperationResult>()
    val state: LiveData<OperationResult>
        get() = mutableState

    fun requestOtp(input: String) {
        // Digits-only input is sent as "phone" and a valid email as "email"; any other input posts
        // Idle and returns without a request. For example, "08123" becomes "phone".
        val operation = when {
            TextUtils.isDigitsOnly(input) -> "phone"
            StringUtils.isEmail(input) -> "email"
            else -> null
        } ?: run {
            mutableState.postValue(OperationResult.Idle)
            return
        }

        val salt = arrayListOf(
            ModelSalt(parameter = "flag", value = "apps"),
            ModelSalt(parameter = "type", value = operation),
            ModelSalt(parameter = "value", value = input)
        ).toSaltString()

        mutableState.postValue(OperationResult.Loading)
        val modelParams = LoginOtpParamsModel(
            type = operation,
            value = input,
            c = salt
        )
        launch {
            // Loading is posted a second time inside the coroutine, just before the suspending
            // repository call.
            mutableState.postValue(OperationResult.Loading)
            val result = repository.loginWithOtp(modelParams)
            // Success carries the chosen operation and the original input, and its third argument
            // is always empty here.
            result.handleResult(
                onSuccess = {
                    mutableState.postValue(OperationResult.Success(operation, input, ""))
                },
                onError = { msg, _ ->
                    mutableState.postValue(OperationResult.Failed(msg, ""))
                }
            )
        }
    }
}
