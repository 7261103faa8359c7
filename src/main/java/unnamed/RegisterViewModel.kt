package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.register.model.PostRegister
import id.co.sellara.mitsubishimotors.features.register.model.PostRegisterSocialMedia
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

/**
 * ViewModel untuk fitur Register
 *
 * Menangani:
 * - Register email/password
 * - Register social media
 * - Session persistence
 */
class RegisterViewModel(
    private val repository: RegisterRepository
) : BaseViewModel() {

    // ==================== Events ====================

    private val _registerSuccess = MutableLiveData<Boolean>()
    val registerSuccess: LiveData<Boolean> = _registerSuccess

    private val _currentUser = MutableLiveData<ProfileModel.Data?>()
    val currentUserState: LiveData<ProfileModel.Data?> = _currentUser

    // ==================== Register ====================

    /**
     * Register dengan email
     */
    suspend fun onRegister(data: PostRegister) {
        showLoading()

        // Hash once and use that value in both the salt string and the posted password, so the two
        // agree.
        val hashedPassword = Sha256Hasher.hash(data.password)
        val rawString = arrayListOf(
            ModelSalt(FormFieldKeys.instance.email, data.email),
            ModelSalt("is_newsletter", data.is_newsletter),
            ModelSalt(FormFieldKeys.instance.password, hashedPassword),
        ).toSaltString()

        // Only password and c are replaced; all other fields of data are kept.
        val postRegister = data.copy(
            password = hashedPassword,
            c = rawString
        )

        with(repository) {
            // When the user is non-null it is posted, errorMessage goes out as a success message
            // and success is signalled; otherwise the error event is set with errorMessage.
            register2(postRegister).handleResultAndHideLoading { user, errorMessage ->
                if (user != null) {
                    _currentUser.postValue(user)
                    errorEvent.value = ResultEvent.Success(errorMessage)
                    _registerSuccess.value = true
                } else {
                    errorEvent.value = ResultEvent.ErrorResource(errorMessage)
                }
            }
        }
        hideLoading()
    }

    /**
     * Register dengan social media
     */
    suspend fun onRegisterWithSocial(data: PostRegisterSocialMedia) {
        showLoading()

        val rawString = arrayListOf(
            ModelSalt("device_id", data.device_id),
            ModelSalt("email", data.email),
            ModelSalt("nama", data.nama),
            ModelSalt("profile_picture", data.profile_picture),
            ModelSalt("social_media_id", data.social_media_id),
            ModelSalt("type", data.type),
        ).toSaltString()

        val registerData = data.copy(
            c = rawString
        )

        with(repository) {
            // Results here are set through value, which LiveData allows only on the main thread.
            registerSocial2(registerData).handleResultAndHideLoading { resultData, errorMessage ->
                if (resultData != null) {
                    // Prefs are written before the events are set, so observers of registerSuccess
                    // already see the user id and session token.
                    val cachePrefs = CachePrefs
                    cachePrefs.isLoggedIn = true

                    cachePrefs.cachedData = resultData
                    cachePrefs.userId = resultData.user_id
                    cachePrefs.sessionToken = resultData.token

                    // Post result message
                    errorEvent.value = ResultEvent.Success(errorMessage)

                    // Trigger success
                    _registerSuccess.value = true

                } else {
                    // Handle error
                    errorEvent.value = ResultEvent.ErrorResource("Data tidak ditemukan")
                }

            }
        }

        hideLoading()
    }

    /**
     * Reads isLoggedIn, the same flag that logout clears, so this returns false after
     * logout.
     */
    fun isLoggedIn(): Boolean {
        return CachePrefs.isLoggedIn
    }

    fun logout() {
        CachePrefs.isLoggedIn = false
        CachePrefs.sessionToken = ""
        CachePrefs.isShowTutorialReg = false
    }
}
