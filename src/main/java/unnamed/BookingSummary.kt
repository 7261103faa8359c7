/*
 * A view model that loads service bookings, booking details, dealer service types, vehicles and
 * questionnaires from its repositories and publishes them through LiveData and event holders. Most
 * calls run inside runWithToken and pass the response to a handleResult helper, which calls back
 * with data on success. Outgoing requests first gather ModelSalt key/value pairs, turn them into
 * one string with toSaltString, and store it in the request's c field. The plate flow runs in
 * order: setDialogCheckPlateNumberIsDismissed(false) validates the plate, and on success
 * selectVehicle uploads the vehicle. setSales should run before onSubmitServiceBooking, because
 * the stored sales list decides where navigation goes.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostValidatePoliceNumberGetVehicle
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.QuestionnaireModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.Sales
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingDetailModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingModel
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

class BookingSummary(
    private val repository: ServiceBookingRepository,
    private val vehicleRepository: VehicleApi,
    private val getVehicleRepository: CarRepository,
) :
    SessionViewModel(UserSession.sessionToken, UserSession){

    /**
     * These are the results of a booking submit: SuccessAdd when no sales were set, and
     * SbGotoSales when there are sales, carrying the sales list as Gson JSON and the new booking's
     * id as text.
     */
    sealed class UiState {
        data class SuccessAdd(val data: ServiceBookingPost) : UiState()
        data class SbGotoSales(val sales : String, val data_id : String) : UiState()
    }

    private val _serviceBookings = MutableLiveData<List<ServiceBookingModel.Data>>()
    val serviceBookings: LiveData<List<ServiceBookingModel.Data>> = _serviceBookings

    private val _detail = MutableLiveData<ServiceBookingDetailModel.Data>()
    val serviceBookingDetail: LiveData<ServiceBookingDetailModel.Data> = _detail

    private val _vehicles = MutableLiveData<List<VehicleModel.Data>?>()
    val vehicles: LiveData<List<VehicleModel.Data>?> = _vehicles
    /**
     * Each vehicle list received by getVehicle or getVehicle2 is appended here, so the lists pile
     * up across calls instead of replacing each other.
     */
    private val vehicleEventList = ArrayList<VehicleModel.Data?>()

    private val _navigation = SingleLiveEvent<UiState>()
    val navigation: LiveData<UiState> = _navigation

    private val _questionnaire = SingleLiveEvent<QuestionnaireModel>()
    val questionnaire: LiveData<QuestionnaireModel> = _questionnaire

    private val _serviceTypes = SingleLiveEvent<List<ServiceBookingServiceModel.Data>>()
    val serviceTypes : LiveData<List<ServiceBookingServiceModel.Data>> = _serviceTypes

    private val _isEmpty = MutableLiveData<Boolean>()
    val isEmpty : LiveData<Boolean> = _isEmpty

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading : LiveData<Boolean> = _isLoading

    /**
     * Holds the sales passed to setSales; whether it is empty picks the UiState that
     * onSubmitServiceBooking emits.
     */
    private val listSales = ArrayList<Sales>()

    /**
     * The salt is built from a single plate_number pair. A valid plate sets dialogIsDismissed to
     * true and a rejected one sets it to false, with loading shown around the call.
     */
    fun checkPlateNumber(plateNumber: String) {
        val salt = arrayListOf(ModelSalt("plate_number", plateNumber)).toSaltString()
        val postValidatePoliceNumberGetVehicle = PostValidatePoliceNumberGetVehicle(plateNumber, salt)

        launch {
            showLoading()
            runWithToken { token ->
                val response = getVehicleRepository.checkPoliceNumber(token, postValidatePoliceNumberGetVehicle)
                handleResultWithCallback(response, onSuccess = { model: Any?, _: String ->
                    _dialogIsDismissed.setValue(true)
                }, onError = { _, _ ->
                    _dialogIsDismissed.setValue(false)
                })
            }
            hideLoading()
        }
    }

    private val _dialogIsDismissed = MutableLiveData<Boolean>()
    val dialogIsDismissed : LiveData<Boolean> = _dialogIsDismissed

    /**
     * Passing true only posts the dismissed state. Passing false marks the dialog open, shows
     * loading and validates the plate; on success it goes on to selectVehicle, which hides loading
     * itself, so loading is left on here.
     */
    fun setDialogCheckPlateNumberIsDismissed(isDismissed : Boolean,policeNumber: String?,data : VehicleModel.Data?) {
        if (isDismissed) {
            _dialogCheckPlateNumberIsDismissed.postValue(true)
        } else {
            _dialogCheckPlateNumberIsDismissed.postValue(false)
            showLoading()
            val salt = arrayListOf(ModelSalt("plate_number", policeNumber)).toSaltString()
            // toString() on a null policeNumber gives the text "null", while the salt pair above
            // keeps the raw value.
            val postValidatePoliceNumberGetVehicle = PostValidatePoliceNumberGetVehicle(policeNumber.toString(), salt)

            launch {
                runWithToken { token ->
                    val response = getVehicleRepository.checkPoliceNumber(token, postValidatePoliceNumberGetVehicle)
                    // On error the dialog is posted as dismissed again and the message goes out
                    // through errorEvent.
                    handleResultWithCallback(response, onSuccess = { model: Any?, _: String ->
                        selectVehicle(policeNumber,data)
                    }, onError = { message,_ ->
                        hideLoading()
                        _dialogCheckPlateNumberIsDismissed.postValue(true)
                        errorEvent.setValue(ResultEvent.ErrorResource(message))
                    })
                }
            }
        }
    }

    private val _dialogCheckPlateNumberIsDismissed = MutableLiveData<Boolean>()
    val dialogCheckPlateNumberIsDismissed : LiveData<Boolean> = _dialogCheckPlateNumberIsDismissed

    /**
     * A null detail body leaves the earlier detail in place, because setValue runs only for a
     * non-null value.
     */
    suspend fun getDetail(id: Int) {
        showLoading()
        runWithToken { token ->
            val response = repository.fetchServiceBookingDetail(token, id)
            handleResultAndLoading(response, onSuccess = { detail ->
                detail?.let {
                    _detail.setValue(it)
                }
            })
        }
        hideLoading()
    }

    /**
     * A null id asks for status 0. isEmpty is true for a null or empty list and is set before the
     * list, and a null list keeps the earlier bookings.
     */
    suspend fun getListServiceBooking(id: Int?) {
        showLoading()
        runWithToken { token ->
            val response = repository.fetchServiceBookings(token,status = id?:0)
            handleResultAndLoading(response, onSuccess = { detail ->
                _isEmpty.setValue(detail.isNullOrEmpty())
                detail?.let {
                    _serviceBookings.setValue(it)
                }
            })
        }
        hideLoading()
    }

    /**
     * Unlike the other fetches, this one runs without runWithToken or a token, and hideLoading is
     * called only in the success callback.
     */
    suspend fun getServiceType(){
        showLoading()
        val response = repository.fetchDealerServices()
        handleResultAndLoading(response, onSuccess = { data ->
            _serviceTypes.setValue(data)
            hideLoading()
        })
    }

    /**
     * By default this asks for the first 150 vehicles from offset 0, with empty ordering and
     * search text and no id filters. _isLoading is set to false both on success and after the call
     * ends.
     */
    fun getVehicle2(
        orderBy : String = "",
        orderType : String = "",
        search : String = "",
        limit : Int = 150,
        offset : Int = 0,
        brand_id : Int? = null,
        type_id : Int? = null,
        model_id : Int? = null,
        variant_id: Int? = null,
    ) {
        launch {
            showLoading()
            _isLoading.postValue(true)
            runWithToken { token ->
                val response = getVehicleRepository.fetchFilteredVehicles(
                    token, limit, offset, orderBy, orderType, search, brand_id, type_id, model_id, variant_id
                )
                handleResultAndLoading(response, onSuccess = { detail ->
                    detail?.let {
                        _isLoading.postValue(false)
                        _vehicles.setValue(it)
                        vehicleEventList.addAll(it)
                    }
                })
            }
            hideLoading()
            _isLoading.postValue(false)
        }
    }

    /**
     * This is the unfiltered fetch. It shows no loading state, but like getVehicle2 it both
     * publishes the list and appends it to vehicleEventList.
     */
    suspend fun getVehicle() {
        runWithToken { token ->
            val response = getVehicleRepository.fetchVehicles(token)
            handleResultAndLoading(response, onSuccess = { detail ->
                detail?.let {
                    _vehicles.setValue(it)
                    vehicleEventList.addAll(it)
                }
            })
        }
    }

    /**
     * The six required pairs always come first. Optional pairs are added after them in a fixed
     * order, and only when they are non-null; for example, a request with only a coupon ends up
     * with seven pairs.
     */
    suspend fun onSubmitServiceBooking(request: ServiceBookingPost) {
        showLoading()

        val list = ArrayList<ModelSalt>().apply {
            addAll(
                arrayOf(
                    ModelSalt("vehicle_id", request.vehicle_id),
                    ModelSalt("dealer_id", request.dealer_id),
                    ModelSalt("service_id", request.service_id.toString()),
                    ModelSalt("date", request.date),
                    ModelSalt("time", request.time),
                    ModelSalt("complaint", request.complaint)
                )
            )
        }

        request.coupon_name?.let { list.add(ModelSalt("coupon_name",it)) }
        // service_sub_id is passed through toInt before being turned into text, so the salt holds
        // its integer form.
        request.service_sub_id?.let { list.add(ModelSalt("service_sub_id",it.toInt().toString())) }
        request.qrcode_id?.let { list.add(ModelSalt("qrcode_id",it)) }
        request.flag?.let { list.add(ModelSalt("flag",it)) }

        // copy keeps every field of the request and replaces only c with the salt computed from
        // the list.
        val post = request.copy(c = list.toSaltString())

        runWithToken { token ->
            val response = repository.submitServiceBooking2(token, post)
            // With no sales it navigates with the original request. With sales it needs a non-null
            // response body to read data_id, otherwise nothing is navigated. In both cases the
            // success message goes out through errorEvent.
            handleResultAndHideLoading(response, onSuccess = { data, message ->
                if (listSales.isEmpty()) {
                    _navigation.setValue(UiState.SuccessAdd(request))
                } else {
                    data?.let {
                        val sales = Gson().toJson(listSales)
                        val data_id = data.data_id.toString()

                        _navigation.setValue(UiState.SbGotoSales(sales,data_id))
                    }
                }

                errorEvent.setValue(ResultEvent.Success(message))
            })
        }
        hideLoading()
    }

    /**
     * Only the code field goes into the salt, and id is sent as a separate argument. No loading
     * state is shown.
     */
    suspend fun requestQuestionnaire(id: String, siPsfRequest: QuestionnairePost) {
        val list = ArrayList<ModelSalt>()
        list.add(
            ModelSalt(
                FormFieldKeys.code, siPsfRequest.code
            )
        )
        val request = siPsfRequest.copy(c = list.toSaltString())
        runWithToken { token ->
            val response = repository.requestQuestionnaire(token, id, request)
            handleResultAndLoading(response, onSuccess = { data ->
                _questionnaire.setValue(data)
            })
        }
    }

    /**
     * This replaces the contents rather than adding to them; an empty list makes the next submit
     * end in SuccessAdd.
     */
    fun setSales(sales: List<Sales>) {
        listSales.clear()
        listSales.addAll(sales)
    }

    /**
     * The salt and the multipart map are built from the same fields. Fields read with ?. fall out
     * of the map when null. vehicle_id, car_id and variant_id use toString, so they are always
     * present and become "null" when data is null.
     */
    private fun selectVehicle(policeNumber: String?,data : VehicleModel.Data?) {
        showLoading()
        val list = arrayOf(
            ModelSalt("vehicle_id", data?.vehicle_id.toString()),
            ModelSalt("car_id", data?.car_id.toString()),
            ModelSalt("brand_name", data?.brand_name),
            ModelSalt("plate_number", policeNumber),
            ModelSalt("vehicle_year", data?.vehicle_year),
            ModelSalt("vehicle_chassis", data?.vehicle_chassis),
            ModelSalt("variant_id", data?.variant_id.toString()),
            ModelSalt("color", data?.color?.trim()),
        )

        // The array is spread in order, so the salt follows the order of the pairs declared above.
        val salt = arrayListOf(*list).toSaltString()

        val bodyMap = mapOf(
            "vehicle_id" to data?.vehicle_id.toString().createTextRequestBody(),
            "car_id" to data?.car_id.toString().createTextRequestBody(),
            "brand_name" to data?.brand_name?.createTextRequestBody(),
            "plate_number" to policeNumber?.createTextRequestBody(),
            "vehicle_year" to data?.vehicle_year?.createTextRequestBody(),
            "vehicle_chassis" to data?.vehicle_chassis?.createTextRequestBody(),
            "color" to data?.color?.trim()?.createTextRequestBody(),
            "variant_id" to data?.variant_id.toString().createTextRequestBody(),
            "c" to salt.createTextRequestBody(),
        )

        launch {
            runWithToken { token ->
                val response = vehicleRepository.addEditVehicle2(token, bodyMap.mapNotNull { (k, v) -> v?.let { k to it } }.toMap(), null)
                handleResultWithCallback(response, onSuccess = {_, _ ->
                    hideLoading()
                }, onError = {message,_ ->
                    _dialogCheckPlateNumberIsDismissed.postValue(true)
                    errorEvent.setValue(ResultEvent.ErrorResource(message))
                    hideLoading()
                })
            }
        }
    }
}
