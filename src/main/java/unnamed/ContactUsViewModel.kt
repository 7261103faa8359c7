/*
 * Backs the contact-us screen by exposing cars, profile and a message-sent flag as read-only
 * LiveData over private MutableLiveData that only this class writes. Each load or post calls a
 * repository, authenticated calls go through runWithToken, and every result is handed to the
 * shared handleResultState or handleResultAndHideLoading helpers.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.contactus.model.PostLeaveMsgModelV2
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

class ContactUsViewModel(
    private val repository: ContactUsRepository,
    private val getVehicleRepository: GetVehicleRepository,
    private val profileRepository: GetProfileRepository,
) : SessionViewModel(UserSession.instance.getSessionToken(), UserSession.instance) {

    private val _cars = MutableLiveData<List<CarModel.Data>>()
    val cars: LiveData<List<CarModel.Data>> = _cars

    private val _profile = MutableLiveData<ProfileModel.Data?>()
    val profileLive: LiveData<ProfileModel.Data?> = _profile

    private val _leaveMessageSent = MutableLiveData<Boolean>()
    val leaveMessageSent: LiveData<Boolean> = _leaveMessageSent

    /**
     * Publishes the cached profile first so observers get a value before the network answers; only
     * a successful fetch replaces it and the cache. A logged-out user gets nothing.
     */
    suspend fun getProfile() {
        if (isLoggedIn()) {
            _profile.value = UserSession.instance.getCachedData()
            runWithToken { token ->
                val result = profileRepository.fetchProfile(token)
                if (result is ApiResult.Success) {
                    _profile.value = result.data
                    UserSession.instance.cachedData = result.data
                }
                handleResultState(result)
            }
        }
    }

    fun isLoggedIn(): Boolean {
        return UserSession.instance.isLoggedIn
    }

    /**
     * Returns null, not false, while no profile has been loaded, so callers can tell an unknown
     * profile from an incomplete one.
     */
    fun isProfileComplete(): Boolean? {
        return _profile.value?.let { ProfileValidator.isBasicProfileComplete(it) }
    }

    /**
     * On failure _cars keeps its previous list, while handleResultState still sees every result.
     */
    suspend fun loadCar() {
        val result = getVehicleRepository.fetchCars()
        if (result is ApiResult.Success) {
            _cars.value = result.data
        }

        handleResultState(result)
    }

    /**
     * launch starts loadCar as its own coroutine, so loadData returns without waiting for the car
     * list.
     */
    suspend fun loadData() {
        launch {
            loadCar()
        }
    }

    suspend fun onLeaveMessageV2(v: PostLeaveMsgModelV2) {
        showLoading()

        // Optional fields are only sent when present
        val customerData = JsonHelper.toSaltString(
            arrayListOf(
                ModelSalt("category", v.category.toString()),
                ModelSalt("message", v.message),
            ).apply {
                // Example: dealer_id 5 with a null user_vehicle_id gives three entries, category,
                // message and dealer_id.
                v.dealer_id?.let { add(ModelSalt("dealer_id", it.toString())) }
                v.user_vehicle_id?.let { add(ModelSalt("user_vehicle_id", it.toString())) }
            },
        )

        // copy keeps every other field of v and replaces only c with the encoded customer data.
        val q = v.copy(c = customerData)

        runWithToken { token ->
            val result = repository.postLeaveMessage(token, q)

            // The callback forwards the returned message through errorEvent and sets
            // leaveMessageSent; nothing in this class sets it back to false.
            handleResultAndHideLoading(result) { _, message ->
                errorEvent.value = ResultEvent.Message(message)
                _leaveMessageSent.value = true
            }
        }
    }

    companion object {
        private const val LEAVE_MESSAGE_CODE = 221

        fun getRequestCode(): Int {
            return LEAVE_MESSAGE_CODE
        }
    }
}
