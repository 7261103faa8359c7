/*
 * Manages a login screen's state: password login (with a separate deeplink variant), social login,
 * OTP requests, a validation status check, password reset and a sliding information list. Each
 * request builds ModelSalt key/value pairs, turns them into a string with toSaltString, and sends
 * that string in the request model's c field through the repository inside a coroutine. Results
 * are mapped onto LiveData fields or errorEvent. A password login waits for a vehicle fetch, then
 * caches the session in CachePrefs and posts the profile. Only after that does it show the form or
 * the deeplink loading state.
 */
package unnamed

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.login.model.LoginModel
import id.co.sellara.mitsubishimotors.features.login.model.LoginOtpParamsModel
import id.co.sellara.mitsubishimotors.features.login.model.PostForgotPasswordModel
import id.co.sellara.mitsubishimotors.features.login.model.PostLoginSocialMedia
import id.co.sellara.mitsubishimotors.features.login.model.SlidingInformationModel
import id.co.sellara.mitsubishimotors.features.login.model.ValidationStatusModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

/**
 * homeRepository is a plain constructor parameter, so it is not kept as a property.
 */
class LoginViewModel(
    private val repository: LoginApiRepository,
    private val vehicleRepository: GetVehicleRepository,
    homeRepository: HomeRepository
) : BaseViewModel() {

    /**
     * This is only ever set to true, by showDeeplinkLoading after a deeplink login has fetched
     * vehicles.
     */
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading

    /**
     * This is set to true by showForm: at construction for a cached session, after a normal
     * password login, and after a successful social login.
     */
    private val _isVisible = MutableLiveData<Boolean>()
    val isVisible: LiveData<Boolean> get() = _isVisible

    private val _profile = MutableLiveData<ProfileModel.Data>()
    val profile: LiveData<ProfileModel.Data> get() = _profile

    private val _slidingInfo = MutableLiveData<UiState>()
    val slidingInfo: LiveData<UiState> get() = _slidingInfo

    /**
     * checkValidationStatus and requestOtp both post here, so observers tell them apart only by
     * the OperationResult subtype.
     */
    private val _status = MutableLiveData<OperationResult>()
    val status: LiveData<OperationResult> get() = _status

    private val _resendOtpEvent = MutableLiveData<ResendOtpResult>()

    /**
     * showForm uses setValue, which LiveData accepts only on the main thread, so the view model
     * must be built there.
     */
    init {
        if (CachePrefs.instance.isLoggedIn) {
            showForm()
        }
    }

    /**
     * A successful check posts Empty rather than a success state. A failure posts the message,
     * error code and status from the response.
     */
    fun checkValidationStatus(value: String) {
        val paramModel = arrayListOf(ModelSalt("value", value))
        val param = paramModel.toSaltString()

        val model = ValidationStatusModel(value = value, c = param)
        launch {
            _status.postValue(OperationResult.Loading)
            val result = repository.checkValidationStatus(model)

            result.handleResultWithMessage(
                onSuccess = { _, _ ->
                    _status.postValue(OperationResult.Empty)
                },
                onError = { errorMsg, _, errorCode, status ->
                    _status.postValue(OperationResult.OtpValidationFailed(errorMsg, errorCode, status))
                }
            )
        }
    }

    /**
     * A null or empty list posts UiState.Empty. For example, a response with three items posts
     * Success holding all three.
     */
    fun getSlidingInformation(token: String) {
        launch {
            val result = repository.getSlidingInformation(token)
            result.handleResultAndLoading { data ->
                Logger.debug(">>> RESPONSE $data")
                if (data == null || data.isEmpty()) {
                    _slidingInfo.postValue(UiState.Empty)
                } else {
                    _slidingInfo.postValue(UiState.Success(data))
                }
            }
        }
    }

    /**
     * Describes the sliding information state: Empty when the list is null or empty, Success with
     * the items otherwise.
     */
    sealed class UiState {
        object Empty : UiState()
        data class Success(val data: List<SlidingInformationModel.Data>) : UiState()
    }



    /**
     * Needs a non-null token, or `!!` throws before any vehicle call. Login state is cached before
     * the profile is posted, so observers of `profile` already find it in CachePrefs. A null or
     * empty vehicle list gives `isVehicleExist = "false"`.
     */
    private suspend fun getVehicleFirst(data: ProfileModel.Data, fromDeeplink: Boolean) {
        vehicleRepository.fetchVehicles(data.token!!).handleResultAndLoading { result ->
            CachePrefs.instance.apply {
                isLoggedIn = true

                cachedData = data

                userId = data.user_id

                storedString = data.fullname

                sessionToken = data.token ?: ""
            }
            // Flags on the profile whether the user already owns a vehicle
            if (result?.isNotEmpty() == true) {
                _profile.postValue(data.copy(isVehicleExist = "true"))

            } else {
                _profile.postValue(data.copy(isVehicleExist = "false"))

            }
            // A deeplink login raises the loading flag instead of showing the form, and leaves the
            // next step to the observer.
            if (fromDeeplink) {
                showDeeplinkLoading()
            } else {
                showForm()
            }

        }
    }

    /**
     * postValue lets this be called from inside the vehicle fetch callback.
     */
    private fun showDeeplinkLoading() {
        _isLoading.postValue(true)
    }


    private fun showForm() {
        _isVisible.value = true
    }

    /**
     * The password is hashed before it goes into either the salted string or the model, so both
     * carry the same hashed value.
     */
    fun makeLogin(username: String, password: String) {
        launch {
            showLoading()

            val hashedPassword = Sha256Hasher.hash(password)

            val paramLogin = arrayListOf(
                ModelSalt(FormFieldKeys.email, username),
                ModelSalt(FormFieldKeys.password, hashedPassword),
                ModelSalt(FormFieldKeys.deviceId, CachePrefs.instance.deviceId)
            ).toSaltString()

            val model = LoginModel.PostLogin(
                email = username,
                password = hashedPassword,
                c = paramLogin,
                device_id = CachePrefs.instance.deviceId
            )

            val result = repository.login(model)

            // A Success with null data becomes an error instead of a vehicle fetch.
            // ApiTokenExpired reports its throwable's message, and other results reach only
            // handleResultState.
            when (result) {
                is ApiResult.Success -> {
                    val loggedData = result.data
                    if (loggedData == null) {
                        errorEvent.value = ResultEvent.ErrorResource("No Profile Data")
                    } else {
                        // getVehicleFirst suspends, so the steps below run only after the vehicle
                        // result has been handled.
                        getVehicleFirst(loggedData, false)
                    }
                }

                is ApiResult.ApiTokenExpired -> {
                    errorEvent.value = ResultEvent.ErrorResource(result.throwable.message)
                }

                else -> {}
            }

            // handleResultState runs for every result, including the Success that was already
            // handled above.
            handleResultState(result)
            hideLoading()
        }
    }

    /**
     * Same steps as makeLogin, except that getVehicleFirst gets true, so the deeplink loading
     * state is raised instead of the form.
     */
    fun makeLoginFromDeeplink(username: String, password: String) {
        launch {
            showLoading()

            val hashedPassword = Sha256Hasher.hash(password)

            val paramLogin = arrayListOf(
                ModelSalt(FormFieldKeys.email, username),
                ModelSalt(FormFieldKeys.password, hashedPassword),
                ModelSalt(FormFieldKeys.deviceId, CachePrefs.instance.deviceId)
            ).toSaltString()

            val model = LoginModel.PostLogin(
                email = username,
                password = hashedPassword,
                c = paramLogin,
                device_id = CachePrefs.instance.deviceId
            )

            val result = repository.login(model)

            when (result) {
                is ApiResult.Success -> {
                    val loggedData = result.data
                    if (loggedData == null) {
                        errorEvent.value = ResultEvent.ErrorResource("No Profile Data")
                    } else {
                        getVehicleFirst(loggedData, true)
                    }
                }

                is ApiResult.ApiTokenExpired -> {
                    errorEvent.value = ResultEvent.ErrorResource(result.throwable.message)
                }

                else -> {}
            }

            handleResultState(result)
            hideLoading()
        }
    }

    /**
     * This is a suspend function, so the caller supplies the coroutine. Unlike password login, it
     * skips the vehicle fetch and never posts to profile. It stores only the login flag, profile
     * data and token, not userId or storedString.
     */
    suspend fun onLoginWithSocial(mData: PostLoginSocialMedia) {
        showLoading()

        val paramSocial = arrayListOf(
            ModelSalt("device_id", mData.device_id),
            ModelSalt("email", mData.email),
            ModelSalt("nama", mData.nama),
            ModelSalt("profile_picture", mData.profile_picture),
            ModelSalt("social_media_id", mData.social_media_id),
            ModelSalt("type", mData.type)
        ).toSaltString()

        // The signature travels in the c field of a copy, and `mData` itself stays
        // unchanged.
        val models = mData.copy(c = paramSocial)

        val result = repository.loginSocialMedia(models)
        result.handleResultAndHideLoading { profileData, message ->
            if (profileData != null) {
                CachePrefs.instance.apply {
                    isLoggedIn = true
                    cachedData = profileData
                    sessionToken = profileData.token
                }

                // The server's success message goes out through errorEvent as a
                // ResultEvent.Success.
                errorEvent.value = ResultEvent.Success(message)
                showForm()
            } else {
                // A success response without profile data is reported with this fixed message, and
                // the form stays hidden.
                errorEvent.value = ResultEvent.ErrorResource("Data tidak ditemukan")
            }
        }
        hideLoading()
    }

    fun requestOtp(input: String, inputType: String) {
        val type = when {
            TextUtils.isDigitsOnly(input) -> "phone"
            input.isValidEmail() -> "email"
            else -> {
                _status.postValue(OperationResult.Idle)
                return
            }
        }

        // SMS requests are sent with the "phone" type, other channels keep their own name
        val typeApi = when (inputType) {
            "sms" -> "phone"
            else -> inputType
        }

        // The salted string is built from typeApi, so "sms" is signed as "phone". This keeps it
        // consistent with the type field sent in the model.
        val paramOtp = arrayListOf(
            ModelSalt("flag", "apps"),
            ModelSalt("type", typeApi),
            ModelSalt("value", input)
        ).toSaltString()

        _status.postValue(OperationResult.Loading)

        val params = LoginOtpParamsModel(
            typeApi,
            input,
            c = paramOtp
        )

        launch {
            _status.postValue(OperationResult.Loading)
            val result = repository.loginWithOtp(params)
            // Success reports the detected type, the raw input and the caller's original
            // inputType. For example, input "12345" with inputType "sms" yields Success("phone",
            // "12345", "sms").
            result.handleResultWithMessage(
                onSuccess = { _, _ ->
                    _status.postValue(
                        OperationResult.Success(
                            type,
                            input,
                            inputType
                        )
                    )
                },
                onError = { errorMsg, _, errorCode, _ ->
                    _status.postValue(OperationResult.Failed(errorMsg, errorCode))
                }
            )
        }
    }

    /**
     * Returns the cached flag that dismissTutorialLogin clears. After dismissal it reads false.
     */
    fun isEnabled() = CachePrefs.instance.isShowTutorialLogin

    /**
     * This is a suspend function with the same loading pattern as onLoginWithSocial. Only the
     * email is salted and sent.
     */
    suspend fun submitForgotPassword(email: String) {
        showLoading()

        val paramForgot = arrayListOf(
            ModelSalt("email", email)
        ).toSaltString()

        val model = PostForgotPasswordModel(email = email, c = paramForgot)

        val result = repository.userForgotPassword(model)
        // On success the server message is shown through errorEvent as an ErrorResource, whatever
        // data came back.
        result.handleResultAndHideLoading { _, message ->
            errorEvent.value = ResultEvent.ErrorResource(message)
        }

        hideLoading()
    }

    /**
     * Persists the dismissal in CachePrefs, so isEnabled keeps returning false after the tutorial
     * has been dismissed.
     */
    fun dismissTutorialLogin() {
        CachePrefs.instance.isShowTutorialLogin = false
    }
}
