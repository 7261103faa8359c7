/*
 * Sends the vehicle home screen's requests to the server: confirming a vehicle, sending an engine
 * number, requesting VIN sharing, and listing, approving, rejecting or deleting VIN share members.
 * Every action except openWelcomeNote starts its own coroutine with launch, posts a loading value,
 * reads the session token and calls one of the two repositories. Every call that sends a body sets
 * the body's field c to a salt string built from that body's own fields. handleResult or
 * handleResultWithCallback then hands the outcome to a success or a failure lambda, which posts
 * into a private MutableLiveData that the UI reads through its read-only LiveData.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch

import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarDetailModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostShareVinRequestModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinRequestModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.ParamsConfirmVehicle
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.WelcomeNoteVehicleModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

/**
 * repository serves the welcome note and vehicle confirmation, and getVehicleRepository serves the
 * engine number, VIN request and member calls. Every call takes the session token as its first
 * argument.
 */
class HomeViewModel(
    private val repository : VehicleApi,
    private val getVehicleRepository: CarRepository) : ViewModelBase() {

    /**
     * submitConfirmation, submitEngineNumber and postVinRequest all post Loading here, but only
     * submitConfirmation posts a success or failure here.
     */
    private val confirmState = MutableLiveData<ConfirmState>()
    val confirmResult : LiveData<ConfirmState> = confirmState

    private val welcomeNoteState = MutableLiveData<WelcomeNoteState>()
    val welcomeNoteResult: LiveData<WelcomeNoteState> = welcomeNoteState

    /**
     * This gets only a success or a failure, because submitEngineNumber posts its Loading to
     * confirmState.
     */
    private val engineNumberState = MutableLiveData<Resource<ShareVinRequestModel.ResponseInputEngineModel>>()
    val engineNumberResult: LiveData<Resource<ShareVinRequestModel.ResponseInputEngineModel>> = engineNumberState

    /**
     * Like engineNumberState, this gets no Loading value of its own, because postVinRequest posts
     * Loading to confirmState.
     */
    private val requestVinState = MutableLiveData<Resource<ShareVinRequestModel.PostShareVinRequestModel>>()
    val requestVinResult: LiveData<Resource<ShareVinRequestModel.PostShareVinRequestModel>> = requestVinState

    private val listVinRequestState = MutableLiveData<Resource<List<ShareVinRequestModel.Data>>>()
    val listVinRequestResult: LiveData<Resource<List<ShareVinRequestModel.Data>>> = listVinRequestState

    private val listVinMemberState = MutableLiveData<Resource<List<ShareVinMemberModel.Data>>>()
    val listVinMemberResult: LiveData<Resource<List<ShareVinMemberModel.Data>>> = listVinMemberState

    private val approveVinMemberState = MutableLiveData<Resource<String>>()
    val approveVinMemberResult: LiveData<Resource<String>> = approveVinMemberState

    private val rejectVinMemberState = MutableLiveData<Resource<String>>()
    val rejectVinMemberResult: LiveData<Resource<String>> = rejectVinMemberState

    private val deleteVinMemberState = MutableLiveData<Resource<String>>()
    val deleteVinMemberResult: LiveData<Resource<String>> = deleteVinMemberState


    /**
     * These public page counters start at 1, but the list fetchers below use the page passed to
     * them rather than reading these.
     */
    var requestPage = 1
    var memberPage = 1

    /**
     * Unlike the other actions, this is a suspend function: it runs in the caller's coroutine
     * instead of launching one, so it must be called from a coroutine.
     */
    suspend fun openWelcomeNote() {
        welcomeNoteState.postValue(WelcomeNoteState.Loading)

        val session = UserSession.instance

        // Without a token the method returns early, and Loading stays the last posted value. The
        // same early return appears in every action below.
        val token = session.getSessionToken() ?: return

        // The failure message is dropped because WelcomeNoteState.Failure carries no data.
        handleResult(
            repository.getWelcomeNote2(token),
            { result ->
                welcomeNoteState.postValue(WelcomeNoteState.Success(result))
            },
            { message, _ ->
                welcomeNoteState.postValue(WelcomeNoteState.Failure)
            })


    }

    fun submitConfirmation(
        vin: String,
        variant: Int
    ) {
        launch {
            // postValue hands the value to the main thread. If the result is posted before that
            // happens, observers may see only the result and never Loading.
            confirmState.postValue(ConfirmState.Loading)

            val params = ParamsConfirmVehicle(vin = vin, variant = variant)
            // the remark is built from the request's own fields
            var jsonRemarkViewModel = JsonHelper.toSaltString(listOf(ModelSalt("vin", params.vin), ModelSalt("variant", params.variant.toString())))

            val session = UserSession.instance


            val token = session.getSessionToken() ?: return@launch

            // The data-class copy sends params with c set to the remark string, and params itself
            // keeps its own c.
            handleResult(
                repository.confirmMyVehicle2(
                    token,
                    params.copy(c = jsonRemarkViewModel)
                ),
                { confirmedCar ->
                    val vehicleId = confirmedCar?.vehicle_id ?: 0
                    // A null response or a null vehicle_id falls back to 0, giving the id "0". For
                    // example, vehicle_id 42 gives "42".
                    confirmState.postValue(ConfirmState.ConfirmSuccess(vehicleId.toString(), confirmedCar))
                },
                { data, _ ->
                    confirmState.postValue(ConfirmState.ConfirmFailed(data))
                })
        }
    }

    fun submitEngineNumber(
        vin: String,
        engineNumber: String,
    ) {
        launch {
            confirmState.postValue(ConfirmState.Loading)

            var postEngineNumber = PostShareVinRequestModel.PostVinEngineNumber(vin, engineNumber)
            var jsonRemarkViewModel = JsonHelper.toSaltString(listOf(ModelSalt("vin", postEngineNumber.vin), ModelSalt("engine_number", postEngineNumber.engine_number.toString())))

            val session = UserSession.instance


            val token = session.getSessionToken() ?: return@launch

            // The success lambda also receives the server message, and ResourceSuccess keeps it
            // alongside the result.
            handleResultWithCallback(getVehicleRepository.input_engine_number(
                token,
                postEngineNumber.copy(c = jsonRemarkViewModel)), { result, message ->
                engineNumberState.postValue(Resource.ResourceSuccess(result, message))
            }, { data, _ ->
                Logger2.log("cek error = "+data)
                // Only the message is kept, and the second lambda argument is ignored.
                engineNumberState.postValue(Resource.Failure(data))
            })
        }
    }

    fun postVinRequest(
        vin: String?,
        engineNumber: String?,
        requestType: Int?,
    ) {
        launch {
            confirmState.postValue(ConfirmState.Loading)

            var requestModel = PostShareVinRequestModel.PostRequestVin(vin, engineNumber, requestType)
            // A null engineNumber or requestType becomes the text "null" through toString, while a
            // null vin goes into ModelSalt unchanged.
            var jsonRemarkViewModel = JsonHelper.toSaltString(listOf(ModelSalt("vin", requestModel.vin), ModelSalt("engine_number", requestModel.engine_number.toString()), ModelSalt("request_type", requestModel.request_type.toString())))

            val session = UserSession.instance


            val token = session.getSessionToken() ?: return@launch

            handleResultWithCallback(getVehicleRepository.requestVin(
                token,
                requestModel.copy(c = jsonRemarkViewModel)), { result, message ->
                requestVinState.postValue(Resource.ResourceSuccess(result, message))
            }, { data, _ ->
                Logger2.log("cek error = "+data)
                requestVinState.postValue(Resource.Failure(data))
            })
        }
    }

    /**
     * This loads one page of VIN share requests. Each call replaces the previous list value rather
     * than appending to it.
     */
    fun getListVinRequest(page: Int) {
        launch {
            listVinRequestState.postValue(Resource.ResourceLoading)
            val session = UserSession.instance
            val token = session.getSessionToken() ?: return@launch

            handleResultWithCallback(getVehicleRepository.fetchVinRequestList(
                token,
                page), { result, message ->
                listVinRequestState.postValue(Resource.ResourceSuccess(result, message))
            }, { data, _ ->
                Logger2.log("cek error = "+data)
                listVinRequestState.postValue(Resource.Failure(data))
            })
        }
    }

    /**
     * The page size is fixed at 20. keyword defaults to an empty string, but a caller may pass
     * null, which is forwarded as is.
     */
    fun getListVinMember(page: Int, keyword : String? = "") {
        launch {
            listVinMemberState.postValue(Resource.ResourceLoading)
            val session = UserSession.instance
            val token = session.getSessionToken() ?: return@launch

            handleResultWithCallback(getVehicleRepository.fetchVinMemberList(
                token,
                page,
                20,
                keyword), { result, message ->
                listVinMemberState.postValue(Resource.ResourceSuccess(result, message))
            }, { data, _ ->
                Logger2.log("cek error = "+data)
                listVinMemberState.postValue(Resource.Failure(data))
            })
        }
    }

    /**
     * Approve and reject build the same PostApproveRejectVin body from id. They differ only in the
     * repository call and the LiveData they post to.
     */
    fun postApproveVinMember(id: Int) {
        launch {
            approveVinMemberState.postValue(Resource.ResourceLoading)
            val approve = PostShareVinRequestModel.PostApproveRejectVin(id)
            var jsonRemarkViewModel = JsonHelper.toSaltString(listOf(ModelSalt("id", approve.id.toString())))


            val session = UserSession.instance


            val token = session.getSessionToken() ?: return@launch

            handleResultWithCallback(getVehicleRepository.approveVinMember(
                token,
                approve.copy(c = jsonRemarkViewModel)), { result, message ->
                approveVinMemberState.postValue(Resource.ResourceSuccess(result.toString(), message))
            }, { data, _ ->
                Logger2.log("cek error = "+data)
                approveVinMemberState.postValue(Resource.Failure(data))
            })
        }
    }

    fun postRejectVinMember(id: Int) {
        launch {
            rejectVinMemberState.postValue(Resource.ResourceLoading)
            val reject = PostShareVinRequestModel.PostApproveRejectVin(id)
            var jsonRemarkViewModel = JsonHelper.toSaltString(listOf(ModelSalt("id", reject.id.toString())))


            val session = UserSession.instance


            val token = session.getSessionToken() ?: return@launch

            handleResultWithCallback(getVehicleRepository.rejectVinMember(
                token,
                reject.copy(c = jsonRemarkViewModel)), { result, message ->
                rejectVinMemberState.postValue(Resource.ResourceSuccess(result.toString(), message))
            }, { data, _ ->
                Logger2.log("cek error = "+data)
                rejectVinMemberState.postValue(Resource.Failure(data))
            })
        }
    }

    /**
     * The argument supplies two ids: idVin becomes id and idMember becomes member_id in the body,
     * and both go into the salt list in that order.
     */
    fun postDeleteVinMember(id : VehicleHistoryModel.SelectedViewMember) {
        launch {
            deleteVinMemberState.postValue(Resource.ResourceLoading)
            val post = PostShareVinRequestModel.PostDeleteMember(id = id.idVin, member_id = id.idMember)
            var jsonRemarkViewModel = JsonHelper.toSaltString(listOf(ModelSalt("id", post.id.toString()), ModelSalt("member_id", post.member_id.toString())))


            val session = UserSession.instance


            val token = session.getSessionToken() ?: return@launch

            handleResultWithCallback(getVehicleRepository.deleteMember(
                token,
                post.copy(c = jsonRemarkViewModel)), { result, message ->
                deleteVinMemberState.postValue(Resource.ResourceSuccess(result.toString(), message))
            }, { data, _ ->
                Logger2.log("cek error = "+data)
                deleteVinMemberState.postValue(Resource.Failure(data))
            })
        }
    }

    /**
     * The welcome-note screen reads these three states from welcomeNoteResult.
     */
    sealed class WelcomeNoteState {
        object Loading : WelcomeNoteState()
        /**
         * data may be null when the server returns no list.
         */
        data class Success(val data: List<WelcomeNoteVehicleModel>?) : WelcomeNoteState()
        object Failure : WelcomeNoteState()
    }

    /**
     * ConfirmSuccess carries the vehicle id as a String together with the car detail, which may be
     * null. ConfirmFailed carries the failure message from handleResult.
     */
    sealed class ConfirmState {
        object Loading : ConfirmState()
        data class ConfirmSuccess(val id: String, val data: CarDetailModel.Data?) : ConfirmState()
        data class ConfirmFailed(val message: String) : ConfirmState()
    }



}
