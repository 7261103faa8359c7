/*
 * Backs a profile-editing screen: it loads the profile and a province list through repositories,
 * maps the profile's province and city names onto list positions, sends phone verification codes
 * and submits the edited profile as a multipart form. Results reach the screen through LiveData
 * fields, with UiEvent and loading values carried by SingleLiveEvent, and errors go through the
 * inherited handleResultState and handleResultWithMessage helpers. The provinces list and
 * selectedProvinceIndex are shared state, so loadProvinces has to fill them before
 * applyProfileLocation, selectProvince, getCity or getSelectedProvince can give results.
 * currentPhone, set by loadProfile or onPhoneVerified, decides whether onUpdateProfile saves at
 * once or first validates a changed number.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.CheckValidationStatus
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.profile.model.ActivCodePostModel
import id.co.sellara.mitsubishimotors.features.profile.model.ProvincesModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

/**
 * Two parameters share the type EditProfileRepository: repository serves provinces and activation
 * codes, editProfileRepository serves updateProfile. The session token is read from CachePrefs
 * once, when the instance is built.
 */
class EditProfileViewModel(
    private val repository: EditProfileRepository,
    private val profileRepository: ProfileRepository,
    private val editProfileRepository: EditProfileRepository
) : SessionViewModel(CachePrefs.instance.getSessionToken(), CachePrefs.instance) {

    companion object {
        // Request code expected by onPhoneVerified
        private val REQUEST_PHONE_EDIT = 920
        val REQUEST_CODE get() = REQUEST_PHONE_EDIT
    }
    private val mProfileLive = MutableLiveData<ProfileModel.Data>()
    val profileLiveData: LiveData<ProfileModel.Data> = mProfileLive
    private val mProvinceNames = MutableLiveData<List<String>?>()
    val provinceNames: LiveData<List<String>?> = mProvinceNames
    private val mCityNames = MutableLiveData<List<String>?>()
    val cityNames: LiveData<List<String>?> = mCityNames
    /**
     * Holds a position in provinceNames, not a server id; it is -1 when the profile's name is not
     * in the list and null when no names are loaded.
     */
    private val mSelectedProvinceId = MutableLiveData<Int?>()
    val selectedProvinceId: LiveData<Int?> = mSelectedProvinceId
    /**
     * A position in cityNames for the selected province, with the same -1 and null cases as
     * selectedProvinceId.
     */
    private val mSelectedCityId = MutableLiveData<Int?>()
    val selectedCityId: LiveData<Int?> = mSelectedCityId
    private val uiEventsData = SingleLiveEvent<UiEvent>()
    val uiEvents: LiveData<UiEvent> = uiEventsData

    private val mLoading = SingleLiveEvent<Boolean>()
    val loading: LiveData<Boolean> = mLoading

    /**
     * Filled at most once by loadProvinces, in the same order as provinceNames, so one index
     * addresses the same province in both.
     */
    private val provinces = ArrayList<ProvincesModel.Data>()
    /**
     * Starts at 0 and is changed only by selectProvince; getCity and getSelectedProvince read it.
     */
    private var selectedProvinceIndex = 0
    /**
     * Empty until loadProfile or onPhoneVerified sets it; onUpdateProfile compares it with the
     * submitted phone.
     */
    private var currentPhone: String = ""


    /**
     * Loading is set false before the request and true only after a successful fetch; the profile
     * is cached and published before its location is applied.
     */
    suspend fun loadProfile() {

        mLoading.value = false

        runWithToken { apiToken ->
            val createProfileResult = profileRepository.getProfile2(apiToken)
            if (createProfileResult is ApiResult.Success<ProfileModel.Data>) {
                createProfileResult.data?.let { profile ->
                    currentPhone = profile.phone ?: "0"
                    CachePrefs.instance.setCachedData(profile)

                    // The profile is still published; the error event only carries the success
                    // result's message.
                    if (profile.email_inactive) {
                        getErrorEvent().postValue(ResultEvent.ErrorResource(createProfileResult.message))
                    }
                }
                mProfileLive.value = createProfileResult.data
                mLoading.value = true
                // Reads provinceNames, so if loadProvinces has not finished, indexOf yields null
                // and no city is selected.
                applyProfileLocation(mProfileLive.value)
            }
            // Runs for failures too, so errors reach the inherited error handling without a branch
            // here.
            handleResultState(createProfileResult)
        }
    }

    /**
     * Republishes the cached profile; with nothing cached it emits a message asking the user to
     * log in again instead.
     */
    fun refreshProfile() {
        val profileData = CachePrefs.instance.getCachedData() as ProfileModel.Data?

        if (profileData != null) {
            mProfileLive.value = CachePrefs.instance.getCachedData() as ProfileModel.Data?
        } else {
            getErrorEvent().value =
                ResultEvent.ErrorMessage("Update complete, Please login again")
        }

    }

    suspend fun loadProvinces() {
        runWithToken {
            val result = repository.fetchProvinces()
            when (result) {
                is ApiResult.Success -> {
                    // Repeated calls append nothing: once provinces holds, say, 34 entries, a
                    // later success leaves both the list and provinceNames unchanged.
                    if (provinces.size <= 0) {
                        mProvinceNames.value = result.data?.map { it.name }
                        result.data?.let { provinces += it }
                    }
                }
                else -> {
                }
            }
            handleResultState(result)
        }
    }

    /**
     * An empty number emits PhoneError without calling the server. A successful check emits
     * PhoneError with the checked new number, which the code is sent to, while failures become
     * ApiFailure.
     */
    suspend fun checkFromSaveValidation(newPhoneNumber: String, oldPhone: String) {
        if (newPhoneNumber.isEmpty()) {
            uiEventsData.value =
                UiEvent.PhoneError(oldPhone)
        } else {
            // The single salt pair is keyed "value", matching the value field it is sent alongside
            // as c.
            val saltUtility = JsonHelper.toSaltString(
                salt = ArrayUtils.toArrayList(
                    ModelSalt(
                        "value", newPhoneNumber
                    )
                )
            )
            val createProfileResult2 = profileRepository.checkValidation(
                CheckValidationStatus(
                    value = newPhoneNumber, c = saltUtility
                )
            )
            handleResultWithMessage(createProfileResult2, { _, _ ->
                uiEventsData.value =
                    UiEvent.PhoneError(newPhoneNumber)
            }, onError = { errorMessage, _, responseCode, raw ->
                uiEventsData.value =
                    UiEvent.ApiFailure(
                        responseCode, errorMessage, raw
                    )
            })
        }
    }

    /**
     * Idle is emitted by onPhoneVerified to clear a pending event; UpdateSuccess is a data class,
     * so two with equal profile and message compare equal.
     */
    sealed class UiEvent {
        class OtpSent(val phone: String, val inputType: String) : UiEvent()
        class VerificationError(val errorCode: String?, val errorMessage: String?) : UiEvent()
        class PhoneError(val phone: String) : UiEvent()
        data class UpdateSuccess(val profile: ProfileModel.Data, val message: String?) : UiEvent()
        class ApiFailure(val code: String?, val message: String?, val raw: String?) : UiEvent()
        object Idle : UiEvent()
    }

    /**
     * Looks up the city in the currently selected province; an index outside that province's city
     * list throws.
     */
    fun getCity(index: Int): ProvincesModel.City? {
        return if (provinces.size > 0) {
            provinces[selectedProvinceIndex].cities.get(index)
        } else {
            null
        }
    }

    fun getProfile(): ProfileModel.Data? {
        return CachePrefs.instance.getCachedData() as ProfileModel.Data?
    }

    fun getSelectedProvince(): ProvincesModel.Data? {
        return if (provinces.size > 0) {
            provinces[selectedProvinceIndex]
        } else {
            null
        }
    }

    /**
     * No bounds check: index must exist in provinces, so with an empty list even 0 throws. Cities
     * without a name are listed as "No Name".
     */
    fun selectProvince(index: Int) {
        this.selectedProvinceIndex = index
        mCityNames.value = provinces[index].cities.map { it.name ?: "No Name" }
    }

    /**
     * Example: provinceNames ["A", "B", "C"] and profile province "B" give index 1, which is
     * stored and selected, and then the city name's index in B's cities is stored. An unknown
     * province stores -1 but loads the cities of province 0.
     */
    fun applyProfileLocation(profile: ProfileModel.Data?) {
        // A null or empty province name returns early and leaves earlier selections untouched.
        if (profile?.province_name.isNullOrEmpty()) return

        val provinceIndex = mProvinceNames.value?.indexOf(profile?.province_name)
        mSelectedProvinceId.value = provinceIndex
        selectProvince(provinceIndex?.takeIf { it >= 0 } ?: 0)

        mSelectedCityId.value = mCityNames.value?.indexOf(profile?.city_name)
    }

    /**
     * Any other request code is ignored and currentPhone is kept.
     */
    fun onPhoneVerified(requestCode: Int, phone: String) {
        if (requestCode == REQUEST_PHONE_EDIT) {
            currentPhone = phone
            uiEventsData.value = UiEvent.Idle
        }
    }

    /**
     * "sms" is sent to the server as otp_type "phone", while OtpSent carries the caller's original
     * value; requestedVia "sms" gives otp_type "phone" and OtpSent(phone, "sms").
     */
    suspend fun sendVerificationCode(phone: String, requestedVia: String) {
        val verifiedVia = if (requestedVia == "sms") "phone" else requestedVia
        // Loading is shown before the token step and hidden in both the success and the error
        // callback.
        showLoading()
        runWithToken { token ->
            val salt = JsonHelper.toSaltString(
                ArrayUtils.toArrayList(
                    ModelSalt(
                        "phone", phone
                    ), ModelSalt(
                        "otp_type", verifiedVia
                    )
                )
            )
            val request = ActivCodePostModel(
                phone = phone, otp_type = verifiedVia, c = salt
            )
            val codePostResult = repository.requestActivationCode(token, request)
            handleResultWithMessage(codePostResult, onSuccess = { _, _ ->
                uiEventsData.value =
                    UiEvent.OtpSent(phone, requestedVia)
                hideLoading()

            }, onError = { errorMessage, _, code, _ ->
                uiEventsData.value =
                    UiEvent.VerificationError(code, errorMessage)
                hideLoading()

            })

        }
    }

    suspend fun onUpdateProfile(
        request: ProfileModel.Data, profilePhoto: String?, ktpPhoto: String?
    ) {
        showLoading()

        // A null request.phone never equals currentPhone, even when currentPhone is empty, so it
        // takes the validation branch.
        if (currentPhone == request.phone) {

            // The salt repeats the form's fields and defaults: an empty phone_2 becomes
            // "000000000", an empty post_code becomes "0" and an empty sim_expiry_date stays "".
            // It is sent as the channel field.
            val updateSalt = JsonHelper.toSaltString(
                salt = ArrayUtils.toArrayList(
                    ModelSalt(
                        FormFieldKeys.instance.email, request.email?.trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.address, request.address?.trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.birthdate, request.birthdate?.trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.gender, request.gender?.trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.phone, request.phone?.trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.name, request.fullname?.trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.provinceId, request.province_id.toString().trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.cityId, request.city_id.toString().trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.phone2,
                        (if (request.phone_2.isNullOrEmpty()) "000000000" else request.phone_2)?.trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.simExpiryDate,
                        (if (request.sim_expiry_date.isNullOrEmpty()) "" else request.sim_expiry_date)?.trim()
                    ), ModelSalt(
                        FormFieldKeys.instance.postCode,
                        (if (request.post_code.isNullOrEmpty()) "0" else request.post_code)?.trim()
                    )
                ))
            // Values are nullable because a null text field yields a null body; the map is cast to
            // a non-null value type when passed to updateProfile.
            val valueMap =
                mutableMapOf(

                    FormFieldKeys.instance.email to request.email?.createTextRequestBody(),
                    FormFieldKeys.instance.address to request.address?.createTextRequestBody(),
                    FormFieldKeys.instance.birthdate to request.birthdate?.createTextRequestBody(),
                    FormFieldKeys.instance.gender to request.gender?.createTextRequestBody(),
                    FormFieldKeys.instance.phone to request.phone?.createTextRequestBody(),
                    FormFieldKeys.instance.name to request.fullname?.createTextRequestBody(),

                    FormFieldKeys.instance.provinceId to request.province_id.toString()
                        .createTextRequestBody(),
                    FormFieldKeys.instance.cityId to request.city_id.toString()
                        .createTextRequestBody(),


                    FormFieldKeys.instance.phone2 to (if (request.phone_2.isNullOrEmpty()) "000000000" else request.phone_2)?.createTextRequestBody(),

                    FormFieldKeys.instance.simExpiryDate to (if (request.sim_expiry_date.isNullOrEmpty()) "" else request.sim_expiry_date)?.createTextRequestBody(),

                    FormFieldKeys.instance.postCode to (if (request.post_code.isNullOrEmpty()) "0" else request.post_code)?.createTextRequestBody(),

                    FormFieldKeys.instance.channel to updateSalt.createTextRequestBody()

                )

            // Image parts are added only when a path is given; both paths are also passed to
            // updateProfile on their own.
            profilePhoto?.let { path ->
                valueMap["photo"] = path.createImageRequestBody()
            }
            ktpPhoto?.let { path ->
                valueMap["ktp_image"] = path.createImageRequestBody()
            }

            runWithToken {
                val callback = editProfileRepository.updateProfile(
                    it, valueMap as Map<String, okhttp3.RequestBody>, profilePhoto, ktpPhoto
                )
                // The returned data is cached on success, but UpdateSuccess is emitted only when
                // that data is non-null.
                if (callback is ApiResult.Success<ProfileModel.Data>) {
                    CachePrefs.instance.setCachedData(callback.data)
                    callback.data?.let { payload ->
                        uiEventsData.value =
                            UiEvent.UpdateSuccess(payload, callback.message)
                    }
                }
                handleResultState(callback)
            }


            // Runs after runWithToken has returned, whatever the update's outcome.
            hideLoading()
        } else {
            // Phone number changed: validate it before updating
            request.phone?.let { phone ->
                checkFromSaveValidation(phone, currentPhone)
            } ?: throw IllegalArgumentException("Phone number empty")

            // Runs after validation completes; a null phone throws IllegalArgumentException first,
            // so this call is skipped.
            hideLoading()
        }
    }


}
