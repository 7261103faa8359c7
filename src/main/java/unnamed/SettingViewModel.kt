/*
 * Settings screen logic backed by a settings repository and a profile repository, with CachePrefs
 * as the local storage that most methods read or write. loadProfile shows the cached profile
 * first, then replaces it in both LiveData and cache with the fetched one. Notification and
 * password changes each build a ModelSalt list, turn it into a string with toSaltString and send
 * it along with the same values in the request. clearSession wipes stored preferences but keeps
 * the three tutorial flags.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import id.co.sellara.mitsubishimotors.setting.model.PostChangePassword
import id.co.sellara.mitsubishimotors.setting.model.ToogleNotifPostModel

class SettingViewModel(
    private val repository: SettingRepository,
    private val profileRepository: GetProfileRepository
) : SessionViewModel(CachePrefs.instance.sessionToken, CachePrefs.instance) {

    sealed class SettingViewState {
        object Idle : SettingViewState()
    }

    /**
     * Mutable sources stay private, and views observe only the read-only LiveData exposed beside
     * each one.
     */
    private val state = SingleLiveEvent<SettingViewState>()
    val stateLiveData: LiveData<SettingViewState> = state

    private val success = SingleLiveEvent<Boolean>()
    val successLiveData: LiveData<Boolean> = success

    private val profileData = MutableLiveData<ProfileModel.Data?>()
    val profileLiveData: LiveData<ProfileModel.Data?> = profileData

    /**
     * Null until a profile has been loaded or read from cache, and otherwise the result of
     * ProfileValidator.
     */
    fun getProfileFlag(): Boolean? = profileData.value?.let { ProfileValidator.isBasicProfileComplete(it) }

    fun isNotificationEnabled(): Boolean = CachePrefs.instance.isLoggedIn

    fun isFeatureEnabled(): Boolean = CachePrefs.instance.isNotificationEnabled

    suspend fun loadProfile() = runWithToken { token ->
        profileData.value = CachePrefs.instance.getCachedData<ProfileModel.Data>()
        profileRepository.fetchProfile(token).handleResultAndLoading { data ->
            profileData.value = data
            CachePrefs.instance.cachedData = data
        }
    }

    fun clearSession() {
        // Tutorial flags are read before clearAll wipes them and written back afterwards, and each
        // goes back to the property it came from, whatever its local name.
        val show_intro = CachePrefs.instance.isShowTutorialLogin
        val show_intro_login = CachePrefs.instance.isShowTutorialReg
        val show_intro_registration = CachePrefs.instance.isShowTutorialHome
        CachePrefs.instance.clearAll()
        state.value = SettingViewState.Idle
        //reset app version to 118
        CachePrefs.instance.prefAppVersion = 118

        //REVERT INTRO STATE
        CachePrefs.instance.isShowTutorialHome = show_intro_registration
        CachePrefs.instance.isShowTutorialReg = show_intro_login
        CachePrefs.instance.isShowTutorialLogin = show_intro
    }

    suspend fun toogleChange(status: String) {
        showLoading()
        // The stored deviceId is sent as the fcm_token value.
        val fcm = CachePrefs.instance.deviceId
        val saltList = arrayListOf(
            ModelSalt(parameter = "fcm_token", value = fcm),
            ModelSalt(parameter = "type", value = "android"),
            ModelSalt(parameter = "status", value = status)
        )
        val request = ToogleNotifPostModel(
            fcm_token = fcm,
            type = "android",
            status = status,
            c = saltList.toSaltString()
        )

        repository.updateNotification(request).handleResultAndLoading { response ->
            hideLoading()
            // Only a status of "1" turns the stored flag on, and any other string, such as "0",
            // turns it off.
            CachePrefs.instance.isNotificationEnabled = status == "1"
        }
    }

    suspend fun changePassword(postModel: PostChangePassword) {
        showLoading()
        // Both passwords are hashed first, and only the hashes go into the salt string and the
        // request.
        val hashedOld = Sha256Hasher.hash(postModel.old_password)
        val hashedNew = Sha256Hasher.hash(postModel.new_password)
        val saltList = arrayListOf(
            ModelSalt("old_password", hashedOld),
            ModelSalt("new_password", hashedNew)
        ).toSaltString()

        val request = PostChangePassword(hashedOld, hashedNew, saltList)

        runWithToken { token ->
            repository.changePassword(token, request)
                .handleResultAndHideLoading { _, msg ->
                    errorEvent.value = ResultEvent.Error(msg)
                    success.value = true
                }
        }
    }
}
