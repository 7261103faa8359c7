/*
 * Gates emergency features on login and profile state, then submits an emergency call or a form to
 * the repository. runIfEligible publishes a UiState only when a check fails, and screens observe
 * it through state. The two form methods build the same field list and differ only in the
 * repository endpoint and in which ResultEvent wraps the returned message. Loading is shown before
 * the token call and hidden again after it.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.bengkelsiaga.model.PostEmergencyModel
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

/**
 * The session token is read once, when the view model is built, and passed to the base class.
 */
class BengkelSiagaViewModel(
    private val repository: EmergencyRepository
) : SessionViewModel(UserSession.getSessionToken(), UserSession) {
    /**
     * These are failure states only; a successful check never sets a state.
     */
    sealed class UiState {
        object Unauthenticated : UiState()
        object ProfileIncomplete : UiState()
    }

    /**
     * The value is nullable, so clearState can reset it and a repeated failure is reported again.
     */
    private val _state = MutableLiveData<UiState?>()
    val state: LiveData<UiState?> = _state

    // Runs the action only for a logged-in user whose basic profile is complete
    suspend fun runIfEligible(action: suspend () -> Unit) {
        val isLoggedIn = UserSession.isLoggedIn
        val isProfileComplete = ProfileValidator.isBasicProfileComplete(
            UserSession.getCachedData<ProfileModel.Data>()
        )
        // Login is checked first, so a user who is both logged out and missing profile data gets
        // Unauthenticated, and the action is not run.
        when {
            isLoggedIn.not() -> _state.value = UiState.Unauthenticated
            isProfileComplete.not() -> _state.value = UiState.ProfileIncomplete
            else -> action()
        }
    }

    suspend fun submitEmergencyCall() {
        // Unlike the form methods, this reads the token straight from UserSession rather than
        // through runWithToken.
        val result = repository.callEmergency(UserSession.getSessionToken())
        handleResultAndLoading(
            result,
            { "Masuk call".log() }
        )
    }


    suspend fun submitForm(dataBtnJawaban: PostEmergencyModel) {
        showLoading()

        // The four required fields always lead the list, in this fixed order.
        val arrayUtils = arrayListOf<ModelSalt>(
            ModelSalt("latitude", dataBtnJawaban.latitude),
            ModelSalt("longitude", dataBtnJawaban.longitude),
            ModelSalt("date", dataBtnJawaban.date),
            ModelSalt("time", dataBtnJawaban.time),
        )

        // Optional fields are appended only when they are non-null. For example, with address null
        // and title set, the list runs latitude, longitude, date, time, title, and so on.
        dataBtnJawaban.address?.let {
            arrayUtils.add(
                ModelSalt(
                    "address",
                    it
                )
            )
        }
        dataBtnJawaban.title?.let {
            arrayUtils.add(
                ModelSalt(
                    "title",
                    it
                )
            )
        }
        dataBtnJawaban.description?.let {
            arrayUtils.add(
                ModelSalt(
                    "description",
                    it
                )
            )
        }
        // The flag always sits between the optional text fields and the vehicle id.
        arrayUtils.add(ModelSalt("flag", dataBtnJawaban.flag))

        // The id passes through toInt() before it is turned back into text, so it is sent as
        // whole-number text.
        dataBtnJawaban.user_vehicle_id?.let {
            arrayUtils.add(
                ModelSalt(
                    "user_vehicle_id",
                    it.toInt().toString()
                )
            )
        }

        // The model is copied with c set to the encoded list; the caller's object is left
        // unchanged.
        val dataModelVehicle = dataBtnJawaban.copy(
            c = arrayUtils.toSaltString()
        )
        runWithToken { token ->
            val result = repository.sendForm(token, dataModelVehicle)
            // A returned message is posted to errorEvent wrapped as ResultEvent.Success.
            handleResultAndHideLoading(result) { _, message ->
                errorEvent.value = ResultEvent.Success(message)
            }
        }
        // This runs after runWithToken returns, so loading is hidden even when the result handler
        // did not hide it.
        hideLoading()
    }


    /**
     * This has the same field order as submitForm, but it calls sendFormV2 and posts the message
     * as ResultEvent.ErrorResource.
     */
    suspend fun submitFormV2(dataBtnJawaban: PostEmergencyModel) {
        showLoading()

        val arrayUtils = arrayListOf<ModelSalt>(
            ModelSalt("latitude", dataBtnJawaban.latitude),
            ModelSalt("longitude", dataBtnJawaban.longitude),
            ModelSalt("date", dataBtnJawaban.date),
            ModelSalt("time", dataBtnJawaban.time),
        )

        dataBtnJawaban.address?.let {
            arrayUtils.add(
                ModelSalt(
                    "address",
                    it
                )
            )
        }
        dataBtnJawaban.title?.let {
            arrayUtils.add(
                ModelSalt(
                    "title",
                    it
                )
            )
        }
        dataBtnJawaban.description?.let {
            arrayUtils.add(
                ModelSalt(
                    "description",
                    it
                )
            )
        }
        arrayUtils.add(ModelSalt("flag", dataBtnJawaban.flag))

        dataBtnJawaban.user_vehicle_id?.let {
            arrayUtils.add(
                ModelSalt(
                    "user_vehicle_id",
                    it.toInt().toString()
                )
            )
        }

        val dataModelVehicle = dataBtnJawaban.copy(
            c = arrayUtils.toSaltString()
        )
        runWithToken { token ->
            val result = repository.sendFormV2(token, dataModelVehicle)
            handleResultAndHideLoading(result) { _, message ->
                errorEvent.value = ResultEvent.ErrorResource(message)
            }
        }
        hideLoading()
    }

    /** Forgets the last eligibility state, so the next check is reported afresh. */
    fun clearState() {
        _state.value = null
    }
}
