/*
 * Holds the state of a service-booking flow and turns each user step into a network request whose
 * outcome lands in observable LiveData. Vehicle, plate-number, booking-list and booking-detail
 * requests run through runWithToken, each with a coroutine or helper that is handed this view
 * model. The picklist, dealer, advisor, cost and booking requests work differently: each reads the
 * session token itself, posts LoadingResource, copies its post module with a c value built from
 * ModelSalt entries, calls repository, and passes the ApiResult to consumer and error-handler
 * objects. Every LiveData write in the class uses postValue, which accepts calls from background
 * threads and delivers the value on the main thread.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.getvehicle.model.PostValidatePoliceNumberGetVehicle
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CarAccessoriesResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.CreateBookingResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnaireModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.QuestionnairePost
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeBookingDisclaimerModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RealtimeServiceBookingModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCostEstimationPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbCreateBookingPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbDealerSuggestionPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceAdvisorPostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RtbServiceTypePostModule
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingDetailModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceBookingServiceModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch
import okhttp3.RequestBody

/**
 * Of the three repositories, the methods in this class call only repository directly. The token
 * given to SessionViewModel is read once, when the view model is built. The request methods
 * further down call getSessionToken() again on every request, so they see a token saved after
 * construction.
 */
class RealtimeBookingViewModel(
  val repository: RealtimeServiceBookingRepository,
  val vehicleRepository: VehicleRepository,
  val getVehicleRepository: GetVehicleRepository,
) : SessionViewModel(
  CachePrefs.instance.getSessionToken(),
  CachePrefs.instance,
) {

    // ============== LiveData State ==============

    val _bookingList = MutableLiveData<List<RealtimeServiceBookingModel.Data>>()
    /**
     * The custom getter returns the same _bookingList instance typed as LiveData, so code holding
     * only bookingList cannot post to it.
     */
    val bookingList: LiveData<List<RealtimeServiceBookingModel.Data>> get() = _bookingList

    val _bookingDetail = MutableLiveData<ServiceBookingDetailModel.Data>()
    val bookingDetail: LiveData<ServiceBookingDetailModel.Data> get() = _bookingDetail

    val vehicleListData = MutableLiveData<List<VehicleModel.Data>>()
    val vehicleList: LiveData<List<VehicleModel.Data>> get() = vehicleListData

    /**
     * A plain list kept next to the observed one. Changing it notifies no observer, so anything
     * built from it reaches the view only if it is posted to vehicleListData.
     */
    val vehicleListRaw: MutableList<VehicleModel.Data> = mutableListOf()

    // Single live events
    private val reloadBookingListLiveEvent = SingleLiveEvent<Any>()
    val questionnaireResultLiveEvent = SingleLiveEvent<QuestionnaireModel>()
    private val mainVehicleLiveEvent = SingleLiveEvent<List<ServiceBookingServiceModel.Data>>()
    val getDisclaimerLiveEvent = SingleLiveEvent<Resource<RealtimeBookingDisclaimerModel.Data>>()
    /**
     * The compiler accepts handing out getDisclaimerLiveEvent as LiveData only because
     * SingleLiveEvent is a LiveData subtype. fetchRealtimeBookingDisclaimer is the method in this
     * class that requests the disclaimer.
     */
    val disclaimerLive: LiveData<Resource<RealtimeBookingDisclaimerModel.Data>> get() = getDisclaimerLiveEvent

    // ============== Booking state ==============

    val _isPlateNumberChecking = MutableLiveData<Boolean>()
    val isPlateNumberChecking: LiveData<Boolean> get() = _isPlateNumberChecking

    private val _selectedAccessories = MutableLiveData<List<CarAccessoriesResultModel.Data>>()
    val selectedAccessories: LiveData<List<CarAccessoriesResultModel.Data>> get() = _selectedAccessories

    private val _serviceRecommendations = MutableLiveData<List<RTBServiceRecommendationResult.ListRekomendasiModule>>()

    private val _serviceTypes = MutableLiveData<List<RTBServiceTypeResultModel.PerbaikanModule>>()
    val serviceTypes: LiveData<List<RTBServiceTypeResultModel.PerbaikanModule>> get() = _serviceTypes

    private val _selectedDealer = MutableLiveData<DealerSuggestionResultModel.ListDealer>()
    /**
     * May hold null, because selectDealer accepts and posts a nullable value.
     */
    val selectedDealer: LiveData<DealerSuggestionResultModel.ListDealer> get() = _selectedDealer

    private val _selectedServiceAdvisor = MutableLiveData<ServiceTypeAdvisorResultModel.Data>()
    val selectedServiceAdvisor: LiveData<ServiceTypeAdvisorResultModel.Data> get() = _selectedServiceAdvisor

    /**
     * The Resource-typed results from here on carry request state rather than bare data: each
     * fetch method posts LoadingResource before it makes its network call.
     */
    val _carAccessoriesResult = MutableLiveData<Resource<List<CarAccessoriesResultModel.Data>>>()
    val carAccessoriesResult: LiveData<Resource<List<CarAccessoriesResultModel.Data>>> get() = _carAccessoriesResult

    val _rtbServiceRecommendationResult = MutableLiveData<Resource<List<RTBServiceRecommendationResult.Data>>>()
    val rtbServiceRecommendationResult: LiveData<Resource<List<RTBServiceRecommendationResult.Data>>> get() = _rtbServiceRecommendationResult

    val _rtbServiceTypeResult = MutableLiveData<Resource<RTBServiceTypeResultModel.Data>>()
    /**
     * Unlike the other Resource results, this one wraps a single Data object rather than a list.
     */
    val rtbServiceTypeResult: LiveData<Resource<RTBServiceTypeResultModel.Data>> get() = _rtbServiceTypeResult

    private val _rtbServiceTypeResult2 = MutableLiveData<Resource<List<RTBServiceTypeResultModel.ServiceModule>>>()

    val _rtbServiceTypeResult3 = MutableLiveData<Resource<List<RTBServiceTypeResultModel.PerbaikanModule>>>()

    val _rtbDealerResult = MutableLiveData<Resource<List<DealerSuggestionResultModel.Data>>>()
    val rtbDealerResult: LiveData<Resource<List<DealerSuggestionResultModel.Data>>> get() = _rtbDealerResult

    /**
     * setPostBookingNow and updatePostBookingNow both post here and pass the same success and
     * error callbacks, so an observer cannot tell from this LiveData alone whether a create or an
     * update produced the value.
     */
    val createBookingResultLive = MutableLiveData<Resource<CreateBookingResultModel.Data>>()
    val createBookingResult: LiveData<Resource<CreateBookingResultModel.Data>> get() = createBookingResultLive

    val _rtbServiceAdvisorResult = MutableLiveData<Resource<List<ServiceTypeAdvisorResultModel.Data>>>()
    val rtbServiceAdvisorResult: LiveData<Resource<List<ServiceTypeAdvisorResultModel.Data>>> get() = _rtbServiceAdvisorResult

    val _costEstimationResult = MutableLiveData<Resource<RTBCostEstimationResultModel.Data>>()
    val costEstimationResult: LiveData<Resource<RTBCostEstimationResultModel.Data>> get() = _costEstimationResult

    private val _rtbCreateBookingPostModule = MutableLiveData<RtbCreateBookingPostModule>()

    val _isPlateNumberChecking2 = MutableLiveData<Boolean>()
    val isPlateNumberChecking2: LiveData<Boolean> get() = _isPlateNumberChecking2

    val _isPlateNumberDialogShow = MutableLiveData<Boolean>()
    val isPlateNumberDialogShow: LiveData<Boolean> get() = _isPlateNumberDialogShow

    private val _isUpdated = MutableLiveData<Boolean>()

    // ============== Public state & helpers ==============

    var pendingCreateBookingPost: RtbCreateBookingPostModule? = null
        private set
    var pendingBookingId: String? = null
        private set

    /**
     * The two pending fields can be written only through this method, which sets both in one call,
     * so a post and its id always come from the same call.
     */
    fun setPendingBooking(post: RtbCreateBookingPostModule, id: String) {
        pendingCreateBookingPost = post
        pendingBookingId = id
    }

    /**
     * Exposes the base class's hideLoading and showLoading to callers outside the class; the
     * request methods below call the same base methods.
     */
    fun hideLoadingDialog() {
        hideLoading()
    }

    fun showLoadingDialog() {
        showLoading()
    }

    /**
     * Passing null posts null, so observers of selectedDealer must handle an empty selection.
     */
    fun selectDealer(dataSelected: DealerSuggestionResultModel.ListDealer?) {
        _selectedDealer.postValue(dataSelected)
    }

    fun setSelectedServiceAdvisor(dataSelected: ServiceTypeAdvisorResultModel.Data?) {
        _selectedServiceAdvisor.postValue(dataSelected)
    }

    /**
     * Keeps only items whose isSelected is exactly true, so null counts as unselected. For flags
     * [true, null, false] one item is posted. An empty input posts an empty list, replacing the
     * old value rather than keeping it.
     */
    fun setCarAccessories(dataSelected: List<CarAccessoriesResultModel.Data>) {
        val list = dataSelected.filter { it.isSelected == true }
        _selectedAccessories.postValue(list)
    }

    /**
     * Uses the same isSelected == true filter as setCarAccessories; the surviving types are posted
     * to _serviceTypes, which serviceTypes exposes.
     */
    fun setServiceTypes(dataSelected: List<RTBServiceTypeResultModel.PerbaikanModule>) {
        val list = dataSelected.filter { it.isSelected == true }
        _serviceTypes.postValue(list)
    }

    // ============== Vehicle ==============

    fun getVehicle() {
        // Shows the loading indicator before launching, then runs GetVehicleCoroutine, built with
        // this view model, with the token value that runWithToken supplies.
        showLoading()
        launch {
            runWithToken { GetVehicleCoroutine(this@RealtimeBookingViewModel)(it) }
        }
    }

    fun getBookingDetail(id: Int) {
        // hideLoading sits after runWithToken inside the same coroutine, so it runs once that call
        // has returned normally.
        showLoading()
        launch {
            runWithToken { GetServiceBookingDetailCoroutine(this@RealtimeBookingViewModel, id)(it) }
            hideLoading()
        }
    }

    /**
     * Each map entry becomes a text RequestBody through createTextRequestBody, and the c entry is
     * a salt string built from the same values as ModelSalt pairs. Color is trimmed in both places
     * so the two agree; for example, " White " is sent as "White" in each. Nullable text fields
     * such as brand_name give a null RequestBody when absent, while the id fields go through
     * toString() first.
     */
    fun save(
        policeNumber: String?,
        vehicle: VehicleModel.Data?,
    ) {
        showLoading()
        val map = mapOf<String, RequestBody?>(
            "vehicle_id" to vehicle?.vehicle_id.toString().createTextRequestBody(),
            "car_id" to vehicle?.car_id.toString().createTextRequestBody(),
            "brand_name" to vehicle?.brand_name?.createTextRequestBody(),
            "plate_number" to policeNumber?.createTextRequestBody(),
            "vehicle_year" to vehicle?.vehicle_year?.createTextRequestBody(),
            "vehicle_chassis" to vehicle?.vehicle_chassis?.createTextRequestBody(),
            "color" to vehicle?.color?.trim()?.createTextRequestBody(),
            "variant_id" to vehicle?.variant_id.toString().createTextRequestBody(),
            "c" to vehicle
                .let {
                    // let only gives the vehicle the name it here. Because the vehicle is
                    // nullable, each field is read with ?.
                    arrayListOf(
                        ModelSalt("vehicle_id", it?.vehicle_id.toString()),
                        ModelSalt("car_id", it?.car_id.toString()),
                        ModelSalt("brand_name", it?.brand_name),
                        ModelSalt("plate_number", policeNumber),
                        ModelSalt("vehicle_year", it?.vehicle_year),
                        ModelSalt("vehicle_chassis", it?.vehicle_chassis),
                        ModelSalt("variant_id", it?.variant_id.toString()),
                        ModelSalt("color", it?.color?.trim()),
                    ).toSaltString()
                }
                .createTextRequestBody(),
        )
        launch {
            // updateVehicleData receives this view model, the finished map including c, and the
            // token from runWithToken.
            runWithToken { updateVehicleData(this@RealtimeBookingViewModel, map, it) }
        }
    }

    // ============== Checked policeNumber ==============

    fun checkPoliceNumber(plateNumber: String) {
        // The body carries the plate number both as is and inside a one-entry salt list. Unlike
        // setPlateNumberCheckingUpdateVehicle, this method neither shows loading nor touches the
        // dialog flag.
        val body = PostValidatePoliceNumberGetVehicle(
            plateNumber,
            arrayListOf(
                ModelSalt("plate_number", plateNumber)
            ).toSaltString()
        )
        launch {
            runWithToken { CheckPlateNumberCoroutine(this@RealtimeBookingViewModel, body)(it) }
        }
    }

    fun setPlateNumberCheckingUpdateVehicle(
        isDismissed: Boolean,
        policeNumber: String?,
        vehicle: VehicleModel.Data?,
    ) {
        // A dismissed dialog only posts true to _isPlateNumberDialogShow and sends no request. Any
        // other outcome posts false, shows loading and then validates the plate.
        if (isDismissed) {
            _isPlateNumberDialogShow.postValue(true)
        } else {
            _isPlateNumberDialogShow.postValue(false)
            showLoading()
            val body = PostValidatePoliceNumberGetVehicle(
                policeNumber.toString(),
                arrayListOf(
                    ModelSalt("plate_number", policeNumber)
                ).toSaltString()
            )
            launch {
                // Besides the body, checkPlateNumber receives the raw policeNumber and vehicle
                // along with the token.
                runWithToken { checkPlateNumber(this@RealtimeBookingViewModel, body, policeNumber, vehicle, it) }
            }
        }
    }

    // ============== END Checked policeNumber ==============

    fun getBookingList(page: Int?) {
        // Here showLoading is called inside the coroutine rather than before launch. page is
        // passed through as given, null included.
        launch {
            showLoading()
            runWithToken { GetServiceBookingListCoroutine(this@RealtimeBookingViewModel, page)(it) }
            hideLoading()
        }
    }

    // The requests below read the session token directly; without one they post an EmptyResource
    fun setCarAccessoriesFromPicklist(post: RtbServiceTypePostModule) {
        // The c salt holds a single vehicle_id entry. Because copy returns a new instance, the
        // caller's post is left unchanged.
        launch {
            _carAccessoriesResult.postValue(Resource.LoadingResource())
            val e = post.copy(
                c = arrayListOf(
                    ModelSalt("vehicle_id", post.vehicle_id.toString()),
                ).toSaltString(),
            )
            val token = CachePrefs.instance.getSessionToken()
            if (token != null) {
                val resource = repository.fetchCarAccessories(token, e)
                processApiResponse(
                    resource,
                    ResultCarAccessoriesConsumer(this@RealtimeBookingViewModel),
                    ResultCarAccessoriesErrorHandler(this@RealtimeBookingViewModel),
                )
            } else {
                _carAccessoriesResult.postValue(Resource.EmptyResource())
            }
        }
    }

    /**
     * Follows the same steps as setCarAccessoriesFromPicklist, but the result goes to
     * ResultServiceRecommendationConsumer and ResultServiceRecommendationErrorHandler.
     */
    fun setServiceRecommendation(post: RtbServiceTypePostModule) {
        launch {
            _rtbServiceRecommendationResult.postValue(Resource.LoadingResource())
            val e = post.copy(
                c = arrayListOf(
                    ModelSalt("vehicle_id", post.vehicle_id.toString()),
                ).toSaltString(),
            )
            val token = CachePrefs.instance.getSessionToken()
            if (token != null) {
                val resource = repository.fetchServiceRecommendations(token, e)
                processApiResponse(
                    resource,
                    ResultServiceRecommendationConsumer(this@RealtimeBookingViewModel),
                    ResultServiceRecommendationErrorHandler(this@RealtimeBookingViewModel),
                )
            } else {
                _rtbServiceRecommendationResult.postValue(Resource.EmptyResource())
            }
        }
    }

    /**
     * Follows the same steps with a vehicle_id-only salt, but calls fetchServiceTypes and posts
     * its Loading and Empty states to _rtbServiceTypeResult.
     */
    fun setServiceTypeFromPIcklist(post: RtbServiceTypePostModule) {
        launch {
            _rtbServiceTypeResult.postValue(Resource.LoadingResource())
            val e = post.copy(
                c = arrayListOf(
                    ModelSalt("vehicle_id", post.vehicle_id.toString()),
                ).toSaltString(),
            )
            val token = CachePrefs.instance.getSessionToken()
            if (token != null) {
                val resource = repository.fetchServiceTypes(token, e)
                processApiResponse(
                    resource,
                    ResultServiceTypeConsumer(this@RealtimeBookingViewModel),
                    ResultServiceTypeErrorHandler(this@RealtimeBookingViewModel),
                )
            } else {
                _rtbServiceTypeResult.postValue(Resource.EmptyResource())
            }
        }
    }

    /**
     * Six salt entries are always present. Two more are added only when pickup_type is exactly
     * "tinggal". Each optional id, and perbaikan, is appended only when non-null, in the order
     * written. With pickup_type "tinggal", service_recommendation_id 7 and the other optionals
     * null, the list holds nine entries.
     */
    fun setDealerSuggestionsV2(post: RtbDealerSuggestionPostModule) {
        launch {
            _rtbDealerResult.postValue(Resource.LoadingResource())
            val e = post.copy(
                c = arrayListOf(
                    ModelSalt("vehicle_id", post.vehicle_id.toString()),
                    ModelSalt("request_date", post.request_date),
                    ModelSalt("request_time", post.request_time),
                    ModelSalt("pickup_type", post.pickup_type),
                    ModelSalt("customer_latitude", post.customer_latitude),
                    ModelSalt("customer_longitude", post.customer_longitude),
                ).apply {
                    // String equality here is case-sensitive, so a value that differs only in case
                    // skips the two pickup entries.
                    if (post.pickup_type == "tinggal") {
                        add(
                            ModelSalt(
                                "tinggal_tanggal_ambil",
                                post.tinggal_tanggal_ambil
                            )
                        )
                        add(ModelSalt("tinggal_waktu_ambil", post.tinggal_waktu_ambil))
                    }
                    // The optional ids are turned into text with toString() only after the null
                    // check, so a null id never becomes an entry.
                    if (post.service_recommendation_id != null) add(
                        ModelSalt(
                            "service_recommendation_id",
                            post.service_recommendation_id.toString()
                        )
                    )
                    if (post.perbaikan != null) add(
                        ModelSalt(
                            "perbaikan",
                            post.perbaikan
                        )
                    )
                    if (post.selected_dealer_id != null) add(
                        ModelSalt(
                            "selected_dealer_id",
                            post.selected_dealer_id.toString()
                        )
                    )
                    if (post.booking_id != null) add(
                        ModelSalt(
                            "booking_id",
                            post.booking_id.toString()
                        )
                    )
                }.toSaltString(),
            )
            // Without a session token only Empty is posted here
            val token = CachePrefs.instance.getSessionToken() ?: run {
                // LoadingResource was already posted above, so observers see Loading and then
                // Empty. return@launch ends only this coroutine, and no request is sent.
                _rtbDealerResult.postValue(Resource.EmptyResource())
                return@launch
            }
            val resource = repository.suggestDealers(token, e)
            // Errors from the dealer request go to ResultBookingErrorHandler.
            processApiResponse(
                resource,
                ResultDealerSuggestionsConsumer(this@RealtimeBookingViewModel),
                ResultBookingErrorHandler(this@RealtimeBookingViewModel),
            )
        }
    }

    /**
     * This request is keyed by dealer_id rather than vehicle_id: the c salt holds one entry built
     * from post.dealer_id.
     */
    fun setAdvisorServiceSuggestions(post: RtbServiceAdvisorPostModule) {
        launch {
            _rtbServiceAdvisorResult.postValue(Resource.LoadingResource())
            val e = post.copy(
                c = arrayListOf(
                    ModelSalt("dealer_id", post.dealer_id.toString()),
                ).toSaltString(),
            )
            val token = CachePrefs.instance.getSessionToken()
            if (token != null) {
                val resource = repository.fetchServiceAdvisors(token, e)
                processApiResponse(
                    resource,
                    ResultServiceAdvisorConsumer(this@RealtimeBookingViewModel),
                    ResultServiceAdvisorErrorHandler(this@RealtimeBookingViewModel),
                )
            } else {
                _rtbServiceAdvisorResult.postValue(Resource.EmptyResource())
            }
        }
    }

    /**
     * vehicle_id and dealer_id are always present. service_recommendation_id and perbaikan are
     * added only when non-null, so the list holds two to four entries; it holds two when both are
     * null.
     */
    fun setCostEstimation(post: RtbCostEstimationPostModule) {
        launch {
            _costEstimationResult.postValue(Resource.LoadingResource())
            val e = post.copy(
                c = arrayListOf(
                    ModelSalt("vehicle_id", post.vehicle_id.toString()),
                    ModelSalt("dealer_id", post.dealer_id.toString()),
                ).apply {
                    if (post.service_recommendation_id != null) add(
                        ModelSalt(
                            "service_recommendation_id",
                            post.service_recommendation_id.toString()
                        )
                    )
                    if (post.perbaikan != null) add(
                        ModelSalt(
                            "perbaikan",
                            post.perbaikan
                        )
                    )
                }.toSaltString()
            )
            val token = CachePrefs.instance.getSessionToken()
            if (token != null) {
                val resource = repository.estimateCost(token, e)
                processApiResponse(
                    resource,
                    ResultCostEstimationConsumer(this@RealtimeBookingViewModel),
                    ResultCostEstimationErrorHandler(this@RealtimeBookingViewModel),
                )
            } else {
                _costEstimationResult.postValue(Resource.EmptyResource())
            }
        }
    }

    /**
     * The base salt list has thirteen entries taken straight from post. coupon_id,
     * service_advisor_id, perbaikan and service_type_id are added only when non-null, so the list
     * ends with thirteen to seventeen entries. The result goes to createBookingResultLive through
     * the shared callbacks.
     */
    fun setPostBookingNow(post: RtbCreateBookingPostModule) {
        launch {
            createBookingResultLive.postValue(Resource.LoadingResource())
            val e = post.copy(
                c = arrayListOf(
                    ModelSalt("vehicle_id", post.vehicle_id.toString()),
                    ModelSalt("booking_date", post.booking_date),
                    ModelSalt("booking_time", post.booking_time),
                    ModelSalt("complaint", post.complaint),
                    ModelSalt("accessories", post.accessories),
                    ModelSalt("pickup_type", post.pickup_type),
                    ModelSalt("tinggal_tanggal_ambil", post.tinggal_tanggal_ambil),
                    ModelSalt("tinggal_waktu_ambil", post.tinggal_waktu_ambil),
                    ModelSalt("dealer_id", post.dealer_id.toString()),
                    ModelSalt("dealer_jadwal_start", post.dealer_jadwal_start),
                    ModelSalt("dealer_jadwal_end", post.dealer_jadwal_end),
                    ModelSalt("service_category", post.service_category),
                    ModelSalt("perbaikan_lainnya", post.perbaikan_lainnya),
                ).apply {
                    // The numeric ids go through toInt() before toString(), so the salt holds the
                    // integer form of each value rather than the value's own toString() text.
                    if (post.coupon_id != null) add(
                        ModelSalt(
                            "coupon_id",
                            post.coupon_id.toInt().toString()
                        )
                    )
                    if (post.service_advisor_id != null) {
                        add(
                            ModelSalt(
                                "service_advisor_id",
                                post.service_advisor_id.toInt().toString()
                            )
                        )
                    }
                    if (post.perbaikan != null) {
                        add(
                            ModelSalt(
                                "perbaikan",
                                post.perbaikan
                            )
                        )
                    }
                    if (post.service_type_id != null) {
                        add(
                            ModelSalt(
                                "service_type_id",
                                post.service_type_id.toInt().toString()
                            )
                        )
                    }
                }.toSaltString(),
            )
            val token = CachePrefs.instance.getSessionToken()
            if (token != null) {
                val resource = repository.createBooking(token, e)
                processApiResponse(
                    resource,
                    CreateBookingSuccessCallback(this@RealtimeBookingViewModel),
                    CreateBookingErrorCallback(this@RealtimeBookingViewModel),
                )
            } else {
                createBookingResultLive.postValue(Resource.EmptyResource())
            }
        }
    }

    /**
     * Builds the same thirteen base entries and four optional ones as setPostBookingNow, plus
     * is_booked when non-null, for up to eighteen entries. The two builders are separate copies,
     * so a field added to one has to be added to the other to keep the requests alike. The request
     * goes to updateBooking with id.
     */
    fun updatePostBookingNow(post: RtbCreateBookingPostModule, id: String) {
        launch {
            createBookingResultLive.postValue(Resource.LoadingResource())
            val e = post.copy(
                c = arrayListOf(
                    ModelSalt("vehicle_id", post.vehicle_id.toString()),
                    ModelSalt("booking_date", post.booking_date),
                    ModelSalt("booking_time", post.booking_time),
                    ModelSalt("complaint", post.complaint),
                    ModelSalt("accessories", post.accessories),
                    ModelSalt("pickup_type", post.pickup_type),
                    ModelSalt("tinggal_tanggal_ambil", post.tinggal_tanggal_ambil),
                    ModelSalt("tinggal_waktu_ambil", post.tinggal_waktu_ambil),
                    ModelSalt("dealer_id", post.dealer_id.toString()),
                    ModelSalt("dealer_jadwal_start", post.dealer_jadwal_start),
                    ModelSalt("dealer_jadwal_end", post.dealer_jadwal_end),
                    ModelSalt("service_category", post.service_category),
                    ModelSalt("perbaikan_lainnya", post.perbaikan_lainnya),
                ).apply {
                    if (post.coupon_id != null) add(
                        ModelSalt(
                            "coupon_id",
                            post.coupon_id.toInt().toString()
                        )
                    )
                    if (post.service_advisor_id != null) {
                        add(
                            ModelSalt(
                                "service_advisor_id",
                                post.service_advisor_id.toInt().toString()
                            )
                        )
                    }
                    if (post.perbaikan != null) {
                        add(
                            ModelSalt(
                                "perbaikan",
                                post.perbaikan
                            )
                        )
                    }
                    if (post.service_type_id != null) {
                        add(
                            ModelSalt(
                                "service_type_id",
                                post.service_type_id.toInt().toString()
                            )
                        )
                    }
                    // is_booked goes through toInt() before toString(), like the ids above.
                    if (post.is_booked != null) {
                        add(
                            ModelSalt(
                                "is_booked",
                                post.is_booked.toInt().toString()
                            )
                        )
                    }
                }.toSaltString(),
            )
            val token = CachePrefs.instance.getSessionToken()
            if (token != null) {
                val resource = repository.updateBooking(token, id, e)
                processApiResponse(
                    resource,
                    CreateBookingSuccessCallback(this@RealtimeBookingViewModel),
                    CreateBookingErrorCallback(this@RealtimeBookingViewModel),
                )
            } else {
                createBookingResultLive.postValue(Resource.EmptyResource())
            }
        }
    }

    /**
     * Unlike every other request in this class, this one reads and passes no token and posts no
     * LoadingResource first. The ApiResult from fetchDisclaimer goes straight to the disclaimer
     * consumer and handler.
     */
    fun fetchRealtimeBookingDisclaimer() {
        launch {
            val consumer = repository.fetchDisclaimer()
            processApiResponse(
                consumer,
                ResultRtbDisclaimerConsumer(this@RealtimeBookingViewModel),
                ResultRtbDisclaimerErrorHandler(this@RealtimeBookingViewModel),
            )
        }
    }

    /**
     * This is a suspend function, so it runs in the caller's coroutine instead of starting its own
     * with launch. The c salt has one entry, keyed by SaltKeys.codeKey(), over post.code.
     */
    suspend fun requestQuestionnaire(questionnaireId: String, post: QuestionnairePost) {
        val body = post.copy(
            c = arrayListOf(
                ModelSalt(SaltKeys.codeKey(), post.code)
            ).toSaltString()
        )
        runWithToken {
            val resource = repository.submitQuestionnaire(it, questionnaireId, body)
            // handleApiResponse supplies an empty error lambda, so a failed submission runs no
            // code in this view model.
            handleApiResponse(
                resource,
                QuestionnaireSuccessHandler(this@RealtimeBookingViewModel),
            )
        }
    }

    /**
     * A thin private alias over ApiResult.handleResult. The consumer and handler objects that the
     * fetch methods pass fill the (T) -> Unit and (String, ApiResult<T>) -> Unit parameters, so
     * they must be callable as those function types.
     */
    private fun <T> processApiResponse(
        result: ApiResult<T>,
        onSuccess: (T) -> Unit,
        onError: (String, ApiResult<T>) -> Unit,
    ) = result.handleResult(onSuccess, onError)

    /**
     * Works like processApiResponse, but its error lambda ignores both arguments, so nothing in
     * the caller runs on failure.
     */
    fun <T> handleApiResponse(result: ApiResult<T>, onSuccess: (T) -> Unit) =
        result.handleResult(onSuccess) { _, _ -> }

    /**
     * Adapts handleResultWithMessage, whose error callback takes four arguments, to a two-argument
     * failure that receives only the message and the result. Success receives a String alongside
     * the value.
     */
    fun <T> handleApiResultWithError(
        result: ApiResult<T>,
        success: (T, String) -> Unit,
        failure: (String, ApiResult<T>) -> Unit,
    ) = result.handleResultWithMessage(success) { message, r, _, _ -> failure(message, r) }

    /**
     * Wraps a request's state for observers. SuccessResource sets data, ErrorResource sets only
     * message, and LoadingResource and EmptyResource set neither, so for those two both data and
     * message are null.
     */
    sealed class Resource<T>(val data: T? = null, val message: String? = null) {
        class SuccessResource<T>(data: T?) : Resource<T>(data)
        class ErrorResource<T>(error: String) : Resource<T>(message = error)
        class LoadingResource<T> : Resource<T>()
        /**
         * The fetch methods post EmptyResource when getSessionToken() returns null, which lets
         * observers tell a missing token apart from a failed request.
         */
        class EmptyResource<T> : Resource<T>()
    }

}
