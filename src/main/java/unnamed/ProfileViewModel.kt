/*
 * Backs a profile screen: it shows the cached profile, refreshes it and the vehicle list, and runs
 * the OTP flow for deleting the account, publishing each outcome through read-only LiveData. Most
 * calls read the cached profile from CachePrefs or get a token through runWithToken, call a
 * repository, and pass the result to the inherited handle* helpers, whose callbacks set the
 * matching LiveData and hide loading. In the delete flow, validateOtpStatus checks the phone and,
 * on success, calls getRequestDeleteAccount. postRequestDeleteAccount submits the code, and
 * resendOtp asks for a new one. loadProfile writes the fresh profile back into CachePrefs, which
 * isProfileComplete and checkValidationEditButton then read.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.CheckValidationStatus
import id.co.sellara.mitsubishimotors.features.getprofile.model.PostOTPDeleteAccount
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

/**
 * The session token is read from CachePrefs once, when the view model is built, and handed to the
 * parent as the network call executor.
 */
class ProfileViewModel(
    private val repository: ProfileRepository,
    private val vehicleRepository: GetVehicleRepository
) : SessionViewModel(
    networkCallExecutor = CachePrefs.getSessionToken(),
    storage = CachePrefs
) {


    var isValidationPending = false

    // --- DATA EXPOSED ---
    private val _profile = MutableLiveData<ProfileModel.Data?>()
    /**
     * Each private mutable holder is paired with a read-only LiveData, so only this class can
     * publish values.
     */
    val profile: LiveData<ProfileModel.Data?> = _profile

    private val _vehicles = MutableLiveData<List<VehicleModel.Data>>()
    val vehicles: LiveData<List<VehicleModel.Data>> = _vehicles

    private val _loginRequired = MutableLiveData<Boolean>()
    val loginRequired: LiveData<Boolean> = _loginRequired

    private val _emailVerified = MutableLiveData<Boolean>()
    val emailVerified: LiveData<Boolean> = _emailVerified

    /**
     * Receives the outcome of the first delete-account request, which sends the OTP.
     */
    private val _deleteAccHitCounter = MutableLiveData<OtpEvent?>()
    val deleteAccHitCounter: LiveData<OtpEvent?> = _deleteAccHitCounter

    /**
     * Receives the outcome of submitting the OTP code.
     */
    private val _validatePhoneOrEmail = MutableLiveData<OtpEvent?>()
    val validatePhoneOrEmail: LiveData<OtpEvent?> = _validatePhoneOrEmail

    /**
     * Tracks a resend: Loading, then either Success or Error.
     */
    private val _otpState = MutableLiveData<OtpState>()
    val otpState: LiveData<OtpState> = _otpState

    private val _validationResult = MutableLiveData<ValidationResult?>()
    val validationResult: LiveData<ValidationResult?> = _validationResult

    /**
     * Set only by the share-VIN path, and only with false, when the response reports that there
     * are no members.
     */
    private val _sessionExpired = MutableLiveData<Boolean?>()
    val sessionExpired: LiveData<Boolean?> = _sessionExpired

    private val _userEvent = MutableLiveData<String?>()
    val userEvent: LiveData<String?> = _userEvent

    fun checkProfile() {
        Logger.log("Check profile -> ${isProfileComplete()}")
        // Sets the flag only to true and never resets it, so observers see a value only when the
        // profile is incomplete.
        if (!isProfileComplete()) _loginRequired.value = true
    }

    /**
     * Uses setValue, so it must run on the main thread.
     */
    suspend fun checkValidationEditButton() {
        val cachedProfile = CachePrefs.getCachedData<ProfileModel.Data>()
        val phone = cachedProfile?.phone

        // A missing or empty phone skips the network call and counts as a successful validation.
        if (phone.isNullOrEmpty()) {
            _validationResult.value = ValidationResult.ValidateSuccess
            return
        }

        showLoading()

        // The request pairs the phone with a salted string built from a single "value" entry that
        // holds the same phone.
        val requestBody = CheckValidationStatus(
            value = phone,
            c = ArrayUtils.toArrayList(ModelSalt("value", phone)).toSaltString()
        )

        val result = repository.checkValidation(requestBody)
        handleResultWithMessage(result, onSuccess = { _, _ ->
            hideLoading()
            _validationResult.value = ValidationResult.ValidateSuccess

        }, onError = { msg, _, errorCode, errorExtra ->
            hideLoading()
            _validationResult.value = ValidationResult.ValidateOnFailed(msg, errorCode, errorExtra)
        })
    }

    //region ==================== Profile Completeness ====================
    fun isProfileComplete(): Boolean {
        // Completeness comes from the cached copy, not from the profile LiveData. A null cache is
        // passed to the validator as it is.
        val data = CachePrefs.getCachedData<ProfileModel.Data>()
        return ProfileValidator.isBasicProfileComplete(data)
    }
    //endregion

    //region ==================== Delete Account (Initial Request) ====================
    fun getRequestDeleteAccount(type: String?, inputType: String, phone: String?) {
        launch {
            runWithToken { token ->
                showLoading()

                val result = repository.requestDeleteAccount(token, type)
                // If this request fails, hideLoading runs before the failure is posted.
                handleResultWithMessage(result, onSuccess = { _, extra ->
                    _deleteAccHitCounter.postValue(
                        OtpEvent.Success(extra.toString(), inputType, phone)
                    )
                    hideLoading()
                }, onError = { msg, _, errorCode, errorExtra ->
                    hideLoading()
                    _deleteAccHitCounter.postValue(OtpEvent.Failed(msg, errorCode, errorExtra))
                })
            }
        }

    }

    fun getRequestDeleteAccountShareVin() {
        launch {
            runWithToken { token ->
                showLoading()
                val result = repository.requestDeleteAccountShareVin(token)
                handleResultAndHideLoading(result) { data, extra ->
                    if (data != null && data.have_members == false) {
                        _sessionExpired.postValue(data.have_members)
                    } else {
                        _userEvent.postValue(extra)
                    }

                    hideLoading()
                }
            }
        }
    }
    //endregion

    //region ==================== Load Profile ====================
    suspend fun loadProfile() {
        val cachedProfile = CachePrefs.getCachedData<ProfileModel.Data>()

        // With no cached profile, an error is emitted and no network call is made.
        if (cachedProfile == null) {
            errorEvent.value = ResultEvent.Error("Update complete, Please login again")
            return
        }

        // The cached copy is shown at once, before the network refresh.
        _profile.value = cachedProfile

        runWithToken { token ->
            val result = repository.getProfile2(token)

            if (result is ApiResult.Success) {
                // The response is cached before its data is checked, so later reads of the cache
                // see it.
                CachePrefs.setCachedData(result.data)
                result.data?.let { profileData ->
                    _profile.value = profileData

                    // An inactive email emits the message and skips the completeness check, so
                    // loginRequired is not set in that case.
                    if (profileData.email_inactive){
                        errorEvent.postValue(ResultEvent.ErrorResource(result.message))
                        return@let
                    }
                    checkProfile() // Validasi kelengkapan profile
                }
            }

            // Runs for both success and failure, so the shared result handling also covers errors.
            handleResultState(result)
        }
    }
    //endregion

    //region ==================== Load Vehicle ====================
    suspend fun loadVehicle() {
        runWithToken { token ->
            val result = vehicleRepository.fetchFilteredVehicles(token, 3)
            // A failure leaves the previously published vehicle list as it was.
            if (result is ApiResult.Success) _vehicles.value = result.data
            handleResultState(result)
        }
    }
    //endregion

    //region ==================== LOGIC POST OTP DELETE ACCOUNT==================================
    fun postRequestDeleteAccount(body: PostOTPDeleteAccount) {
        launch {
            runWithToken { token ->
                showLoading()
                // The code is salted on its own, under the parameter name "code".
                val saltModel = ModelSalt(parameter = "code", value = body.code)
                val saltedOtpType = ArrayUtils.toArrayList(saltModel).toSaltString()
                // Only c changes: it is replaced by the salted form of the code, and every
                // other field of body is copied as is.
                val modifiedBody = body.copy(c = saltedOtpType)

                val result = repository.postDeleteAccount(token,modifiedBody)
                handleResultWithMessage(result, onSuccess = { _, extra ->
                    hideLoading()
                    errorEvent.value = ResultEvent.Failure(extra)
                    _validatePhoneOrEmail.postValue(OtpEvent.Success(extra.toString(),null,null))

                }, onError = { message, _, errorCode, errorExtra ->
                    hideLoading()
                    _validatePhoneOrEmail.postValue(OtpEvent.Failed(message, errorCode, errorExtra))

                })
            }
        }
    }
    //endregion

    //region ==================== RESEND OTP ====================
    fun resendOtp(inputType: String) {
        launch {
            runWithToken { token ->
                _otpState.postValue(OtpState.Loading)

                // The "sms" type is sent as "phone", and other types are sent unchanged.
                // OtpState.Success still carries the original value, so resendOtp("sms") requests
                // "phone" but reports "sms".
                val value = if (inputType == "sms") "phone" else inputType
                val result = repository.requestDeleteAccount(token, value)
                handleResultWithMessage(result, onSuccess = { _, extra ->
                    errorEvent.value = ResultEvent.Failure(extra)
                    _otpState.postValue(OtpState.Success(extra.toString(), inputType))

                }, onError = { msg, _, _, _ ->
                    _otpState.postValue(OtpState.Error(msg))

                })
            }
        }
    }
    //endregion

    //region ==================== VALIDATE OTP STATUS ====================
    fun validateOtpStatus(type: String?, inputType: String, phone: String?) {
        // A null phone becomes the text "null" in value, while the salt entry gets the null as it
        // is.
        val value = CheckValidationStatus(
            value = phone.toString(),
            c = ArrayUtils.toArrayList(ModelSalt("value", phone)).toSaltString()
        )
        // Loading is shown before the coroutine starts, and this check runs without a token.
        showLoading()
        launch {
            val result = repository.checkValidation(value)
            handleResultWithMessage(result, onSuccess = { _, _ ->
                hideLoading()
                getRequestDeleteAccount(type, inputType, phone)
            }, onError = { msg, _, errorCode, errorExtra ->
                hideLoading()
                _validationResult.value = ValidationResult.ValidateOnFailed(msg, errorCode, errorExtra)
            })
        }
    }
    //endregion

    //region ==================== PREF HELPER ====================
    /**
     * Clears all preferences while keeping the tutorial flags and
     * resetting the stored app version.
     */
    fun restorePreferences() {
        // The tutorial flags are read before clearAll, which would erase them.
        val prevShowTutorialLogin = CachePrefs.isShowTutorialLogin()
        val prevShowTutorialReg = CachePrefs.isShowTutorialReg()
        val prevShowTutorialHome = CachePrefs.isShowTutorialHome()

        CachePrefs.clearAll()
        // These writes must come after clearAll, because any value stored before it would be
        // wiped.
        CachePrefs.setPrefAppVersion(118)
        CachePrefs.setShowTutorialHome(prevShowTutorialHome)
        CachePrefs.setShowTutorialReg(prevShowTutorialReg)
        CachePrefs.setShowTutorialLogin(prevShowTutorialLogin)
    }
    //endregion
}
