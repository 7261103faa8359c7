/*
 * Drives OTP verification for registration and resending of the OTP, with each flow publishing to
 * its own LiveData. Submitting a code posts Loading, then sends a salted validation request. On
 * success it fetches the user's vehicles, stores the session in CachePrefs, and posts Success with
 * a vehicle-exists flag. Resending posts a salted OTP request and reports Loading, then
 * ResendSuccess or Failed. Both flows turn "sms" into "phone" before building the request.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.register.model.PostRegValidation
import id.co.sellara.mitsubishimotors.features.register.model.PostRegisterOtp
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OtpValidationRegisterViewModel(
    private val repository: RegisterRepository,
    private val vehicleRepository: GetVehicleRepository
) : BaseViewModel() {

    /**
     * Only the submit path posts here: Loading first, then Failed from onValidationError or
     * Success from getVehicleFirst.
     */
    private val mutableValidationState = MutableLiveData<ProfileState>()
    val validationState: LiveData<ProfileState>
        get() = mutableValidationState

    /**
     * The session is written to CachePrefs only inside onVehicleSuccess, so nothing is cached
     * unless handleResultAndLoading calls it; data.token!! throws if validation returned a null
     * token.
     */
    private suspend fun getVehicleFirst(data: ProfileModel.Data) {
        fun onVehicleSuccess(vehicle: List<VehicleModel.Data>?) {

            CachePrefs.isLoggedIn = true
            CachePrefs.cachedData = data
            CachePrefs.apply {
                userId = data.user_id
                sessionToken = data.token ?: ""
            }

            // isVehicleExist is "true" only when at least one vehicle came back; a null or empty
            // list gives "false".
            mutableValidationState.postValue(
                ProfileState.Success(
                    profile = data.copy(
                        isVehicleExist = (!vehicle.isNullOrEmpty()).toString()
                    )
                )
            )
        }
        handleResultAndLoading(
            vehicleRepository.fetchVehicles(data.token!!),
            ::onVehicleSuccess
        )
    }

    private val mutableResendState = MutableLiveData<UiState>()
    val resendState: LiveData<UiState>
        get() = mutableResendState

    fun onSubmitOtp(code: String,inputType: String,value:String) {
        // A missing device id becomes an empty string in both the salt and the body.
        val deviceId = CachePrefs.deviceId ?: ""
        // Only "sms" is remapped; "email", for example, passes through unchanged.
        val type = if (inputType == "sms") "phone" else inputType
        val salt = (
            arrayListOf(
                ModelSalt("code", code),
                ModelSalt("device_id", deviceId),
                ModelSalt("action", "register"),
                ModelSalt("type", type),
                ModelSalt("value", value)
            )
        ).toSaltString()

        launch {
            mutableValidationState.postValue(ProfileState.Loading)

            val body = PostRegValidation(code,deviceId,"register",type,value,salt)
            handleResultWithMessage(
                result = repository.registerValidation(body),
                onSuccess = { data, msg -> onValidationSuccess(this, data, msg) },
                onError = ::onValidationError
            )
        }
    }

    // The vehicle lookup runs as a child of the submitting coroutine.
    private fun onValidationSuccess(scope: CoroutineScope, data: ProfileModel.Data?, msg: String?) {
        // When the validation result has null data, nothing more is posted, so validationState
        // stays at Loading.
        data?.let {
            scope.launch { getVehicleFirst(it) }
        }
    }

    /**
     * The error response and value go into Failed as code and data, and the result argument is not
     * used.
     */
    private fun onValidationError(message: String, result: ApiResult<ProfileModel.Data>, apiErrorResponse: String?, apiErrorValue: String?) {
        mutableValidationState.postValue(
            ProfileState.Failed(
                message = message,
                code = apiErrorResponse,
                data = apiErrorValue
            )
        )
    }

    fun resendOtp(input: String, name: String, inputType: String) {
        val type = if(inputType == "sms") "phone" else inputType
        val salt = (
            arrayListOf(
                ModelSalt("flag", "apps"),
                ModelSalt("type", type),
                ModelSalt("value", input),
                ModelSalt("name", name)
            )
        ).toSaltString()
        // Loading is posted at once from the caller and again inside the coroutine before the
        // request starts.
        mutableResendState.postValue(UiState.Loading)
        val body = PostRegisterOtp(type,input,name,c = salt)
        launch {
            mutableResendState.postValue(UiState.Loading)
            // The callback's code, or an empty string if it is null, becomes the ResendSuccess
            // message, and the model is ignored.
            handleResultSimpleCallback(
                result = repository.registerOtp(body),
                onSuccess = { model, code ->
                    mutableResendState.postValue(
                        UiState.ResendSuccess(
                        type = type,
                        value = input,
                        inputType = inputType,
                        message = code ?: ""
                    )
                    )
                },
                onError = { msg, _ ->
                    mutableResendState.postValue(UiState.Failed(msg))
                }
            )
        }
    }
}
