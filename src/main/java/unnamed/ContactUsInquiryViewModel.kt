/*
 * Backs the contact-us form by exposing a cached profile and a submission state as LiveData.
 * loadProfile only copies whatever profile the user session has cached. hitContactUs shows
 * loading, then runs inside runWithToken. There it either reports the first empty required field
 * through submitState, or builds a request model and sends it through the repository with the
 * token. The repository's result is routed through handleResult, and loading is hidden once
 * runWithToken returns.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.contactus.model.PostLeaveMsgModel
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

class ContactUsInquiryViewModel(private val repository: ContactUsRepository) :
    SessionViewModel(UserSession.instance.tokenManager, UserSession.instance) {

    private val _profile = MutableLiveData<ProfileModel.Data>()
    val profile: LiveData<ProfileModel.Data> = _profile

    private var _submitState = MutableLiveData<NavState>()
    val submitState: LiveData<NavState>
        get() = _submitState

    fun loadProfile() {
        // Nothing is posted when no cached profile exists; postValue lets the cached value be
        // delivered from a background coroutine.
        launch {
            UserSession.instance.getCachedData<ProfileModel.Data>()?.let { cached ->
                _profile.postValue(cached)
            }
        }
    }

    suspend fun hitContactUs(
        category: Int,
        name: CharSequence,
        address: CharSequence,
        email: CharSequence,
        phoneNumber: CharSequence,
        message: CharSequence,
        everifyCarType: String,
        everifyPlateNumber: String,
        everifyVehicleChasis: String,
        everifyVehicleMachine: String,
        everifyDealerId: Int
    ) {
        // Paired with hideLoading at the end of the same suspend call, so loading stays visible
        // for the whole token-backed request.
        showLoading()
        runWithToken { token ->
            when {
                name.isEmpty() -> _submitState.value = NavState.Idle
                address.isEmpty() -> _submitState.value = NavState.Loading
                email.isEmpty() -> _submitState.value = NavState.Success
                phoneNumber.isEmpty() -> _submitState.value = NavState.Empty
                message.isEmpty() -> _submitState.value = NavState.Error
                else -> {
                    // Flattens the same fields, including category and dealer id as strings, into
                    // a salt string under fixed keys such as phone_number and vehicle_chasis; it
                    // is passed as the model's last argument.
                    val param = JsonHelper.toSaltString(
                        arrayListOf(
                            ModelSalt("category", category.toString()),
                            ModelSalt("name", name.toString()),
                            ModelSalt("address", address.toString()),
                            ModelSalt("email", email.toString()),
                            ModelSalt("phone_number", phoneNumber.toString()),
                            ModelSalt("message", message.toString()),
                            ModelSalt("car_type", everifyCarType),
                            ModelSalt("plate_number", everifyPlateNumber),
                            ModelSalt("vehicle_chasis", everifyVehicleChasis),
                            ModelSalt("vehicle_machine", everifyVehicleMachine),
                            ModelSalt("dealer_id", everifyDealerId.toString())
                        )
                    )

                    // Arguments are positional and ordered differently from the salt list: dealer
                    // id comes before chassis and machine, and phone number comes second to last.
                    // Any change must follow PostLeaveMsgModel's constructor order.
                    val model = PostLeaveMsgModel(
                        category.toString(),
                        name.toString(),
                        address.toString(),
                        email.toString(),
                        message.toString(),
                        everifyCarType,
                        everifyPlateNumber,
                        everifyDealerId.toString(),
                        everifyVehicleChasis,
                        everifyVehicleMachine,
                        phoneNumber.toString(),
                        param
                    )

                    val result = repository.postLeaveMsg(token, model)
                    // Success posts NavState.Initial to submitState; an error posts its message to
                    // errorEvent and ignores the callback's second argument.
                    handleResult(
                        result,
                        onSuccess = {
                            _submitState.postValue(NavState.Initial)
                        },
                        onError = { message, _ ->
                            errorEvent.postValue(ResultEvent.ErrorResource(message))
                        }
                    )

                }
            }
        }
        hideLoading()
    }
}

/** The name the contact-us form screen takes this view model by. */
typealias ContactUsFormViewModel = ContactUsInquiryViewModel
