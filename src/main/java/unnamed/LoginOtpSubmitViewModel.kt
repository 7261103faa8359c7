/*
 * Handles the OTP login and OTP resend steps and reports each result through its own LiveData
 * stream. submitOtp builds a salted validation request and posts Loading before sending it. When
 * validation returns profile data, getVehicleFirst fetches the user's vehicles, writes the session
 * into CachePrefs and posts Success with a vehicle flag. resendOtp posts Empty, asks for a new
 * OTP, and then posts Success or Failure. Both request paths map the input type "sms" to "phone"
 * before building the request.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.login.model.LoginOtpParamsModel
import id.co.sellara.mitsubishimotors.features.login.model.ValidateOtpParamsModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

class LoginOtpSubmitViewModel(
    private val repository: LoginApiRepository,
    private val vehicleRepository: GetVehicleRepository
) : BaseViewModel() {

    private val _submitState = MutableLiveData<ProfileState>()
    val submitStateLiveData: LiveData<ProfileState> = _submitState

    private val _resendState = MutableLiveData<ResendOtpResult>()
    val resendStateLiveData: LiveData<ResendOtpResult> = _resendState

    /**
     * The login flag, the profile and the session fields are written in the same
     * handleResultAndLoading block that posts Success, with the fetched vehicle list available
     * there as it.
     */
    private suspend fun getVehicleFirst(data : ProfileModel.Data){
        // The !! throws if the validated profile has no token, so a tokenless response never
        // reaches the vehicle fetch.
        val result = vehicleRepository.fetchVehicles(data.token!!)
        handleResultAndLoading(result) {
            CachePrefs.instance.isLoggedIn = true
            CachePrefs.instance.setData(data) // Store user data from ProfileModel (OTP validation response)
            CachePrefs.instance.userId = data.user_id
            CachePrefs.instance.userName = data.fullname
            CachePrefs.instance.sessionToken = data.token ?: ""
            // isVehicleExist becomes "true" for a non-empty vehicle list and "false" for null or
            // empty, e.g. two vehicles give "true".
            _submitState.postValue(ProfileState.Success(data.copy(isVehicleExist = (!it.isNullOrEmpty()).toString())))
        }
    }

    fun submitOtp(code : String, inputType : String, value : String){
        val deviceId = CachePrefs.instance.deviceId ?: ""
        // For example, "sms" becomes "phone", and any other value is passed through unchanged.
        val actionType = if (inputType == "sms") "phone" else inputType
        // These five pairs repeat the plain request fields, and toSaltString turns them into the
        // single string sent as c.
        val ssa = arrayListOf(
            ModelSalt("code", code),
            ModelSalt("device_id", deviceId),
            ModelSalt("action", "login"),
            ModelSalt("type", actionType),
            ModelSalt("value", value),
        ).toSaltString()
        launch {
            val sa = ValidateOtpParamsModel(
                code = code,
                device_id = deviceId,
                action = "login",
                type = actionType,
                value = value,
                c = ssa
            )
            _submitState.postValue(ProfileState.Loading)
            val result = repository.validateOtp(sa)
            handleResultWithMessage(
                result,
                onSuccess = { data, _ ->
                    if (data != null) {
                        // If validation succeeds but returns null data, nothing further is posted
                        // and the state stays at Loading.
                        launch {
                            getVehicleFirst(data)
                        }
                    }
                },
                onError = {error, _, type,code ->
                    Logger.d(">>> hehe $code")
                    _submitState.postValue(ProfileState.Failed(error, type,code))
                }
            )
        }
    }

    fun resendOtp(value: String, inputType: String) {
        val actionType = if (inputType == "sms") "phone" else inputType
        val ssa = arrayListOf(
            ModelSalt("flag", "apps"),
            ModelSalt("type", actionType),
            ModelSalt("value", value)
        ).toSaltString()

        // As in submitOtp, the salted string must be built from the same type and value that the
        // request carries.
        val sa = LoginOtpParamsModel(
            type = actionType,
            value = value,
            c = ssa
        )

        _resendState.postValue(ResendOtpResult.Empty)
        launch {
            _resendState.postValue(ResendOtpResult.Empty)
            val result = repository.loginWithOtp(sa)
            // Success carries both the mapped actionType and the raw inputType, and a null message
            // becomes an empty string.
            handleResultSimpleCallback(
                result,
                onSuccess = { _, message ->
                    _resendState.postValue(ResendOtpResult.Success(actionType, value, inputType, message ?: ""))
                },
                onError = { message, _ ->
                    _resendState.postValue(ResendOtpResult.Failure(message))
                }
            )
        }
    }

}
