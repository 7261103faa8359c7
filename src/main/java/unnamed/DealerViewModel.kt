/*
 * Backs the dealer screens: each suspend method calls the repository, then publishes the outcome
 * into its own LiveData pair, a private mutable source exposed through a read-only getter. Dealer
 * lists come from fetchDealers in two forms: a cached id-and-name list in getAllDealer, or a paged
 * full list in getDealerFilterApply. Favourite changes go through runWithToken with a salted copy
 * of the request. UserSession is shared state: it supplies the session token and profile, and it
 * keeps the simplified dealer list between calls, while filterState is kept across calls and only
 * gains flags from setupFilterView.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerFilter
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerPostFavorite
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerTypeModel
import id.co.sellara.mitsubishimotors.features.dealer.model.FilterDealerState
import id.co.sellara.mitsubishimotors.features.dealer.model.ProvincesModel
import id.co.sellara.mitsubishimotors.features.dealer.model.SimpleDealerModel
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt
import kotlinx.coroutines.launch

class DealerViewModel(private val repository: DealerRepository) :
    SessionViewModel(UserSession.instance.sessionToken, UserSession.instance) {

    /**
     * Full dealer records for the filtered search; getDealerFilterApply replaces this list on page
     * 0 and appends to it on later pages.
     */
    private val _dealers = MutableLiveData<List<DealerModel.Data>>()
    val dealers: LiveData<List<DealerModel.Data>> get() = _dealers

    private val _filteredDealers: MutableLiveData<List<DealerModel.Data>> = MutableLiveData<List<DealerModel.Data>>()
    val filteredDealers: LiveData<List<DealerModel.Data>> get() = _filteredDealers

    private val _error2: ErrorStateSource<Boolean> = ErrorStateSource()
    val error2: LiveData<Boolean> = _error2


    private val _simpleDealers = MutableLiveData<List<SimpleDealerModel>>()
    val simpleDealers: LiveData<List<SimpleDealerModel>> get() = _simpleDealers


    /**
     * Holds the last loaded detail; a null result leaves the earlier dealer in place.
     */
    private val _dealerDetail = ErrorStateSource<DealerModel.Data>()
    val dealerDetail: LiveData<DealerModel.Data> get() = _dealerDetail

    private val _provinces = MutableLiveData<List<ProvincesModel.Data>>()
    val provinces: LiveData<List<ProvincesModel.Data>> get() = _provinces

    private val _favorite = MutableLiveData<Boolean>()
    val favorite: LiveData<Boolean> get() = _favorite

    /**
     * Both values are read from UserSession again on every access rather than stored in this
     * class.
     */
    val profile: ProfileModel.Data? get() = UserSession.instance.getCachedData()
    val isLoggedIn get() = UserSession.instance.isLoggedIn

    private val _unFavorite = MutableLiveData<Boolean>()
    val unFavorite: LiveData<Boolean> get() = _unFavorite

    /**
     * Reflects only the most recent page: a later page that comes back empty sets this true even
     * though dealers still holds the earlier pages.
     */
    private val _isEmpty = MutableLiveData<Boolean>()
    val isEmpty: LiveData<Boolean> get() = _isEmpty

    private val _dealerTypes = MutableLiveData<List<DealerTypeModel.Data>>()
    val dealerTypes: LiveData<List<DealerTypeModel.Data>> get() = _dealerTypes

    private val _filterActive = ErrorStateSource<Boolean>()
    val filterActive: LiveData<Boolean> get() = _filterActive

    /**
     * Persisted between calls; setupFilterView builds each new state from the current one.
     */
    var filterState = FilterDealerState()

    val confirmationResult = MutableLiveData<Boolean>()

    val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading

    suspend fun addFavorite(data: DealerPostFavorite) {
        showLoading()
        // Before sending, c is replaced with a salt string built from the single dealer_id pair,
        // so whatever c the caller passed is not sent.
        runWithToken { token ->
            val modifiedData =
                data.copy(c = JsonHelper.toSaltString(listOf(ModelSalt("dealer_id", "${data.dealer_id}"))))
            val result = repository.addFavorite2(
                token = token,
                data = modifiedData
            )

            // On success the server message goes to errorEvent and favorite becomes true; nothing
            // in this class sets it back to false.
            handleResultAndHideLoading(
                result = result,
                onSuccess = { _, message ->
                    errorEvent.value = ResultEvent.Message(message)
                    _favorite.value = true
                }
            )
        }
    }

    suspend fun getAllDealer(filter: DealerFilter) {
        // Unchecked cast of the session's raw value; any cached list is emitted first, so names
        // appear before the network reply arrives.
        val cached = UserSession.instance.rawValue as List<SimpleDealerModel>?
        if (cached != null) {
            _simpleDealers.value = cached
        }

        // Asks for up to 500 dealers in one request and passes no page, unlike
        // getDealerFilterApply.
        val result = repository.fetchDealers(
            size = 500,
            sessionToken = UserSession.instance.sessionToken ?: "",
            userId = profile?.user_id,
            province = filter.province,
            city = filter.city,
            serviceId = filter.serviceId,
            q = filter.q,
            facility = filter.carId,
            dealerTypeRamadhan = filter.dealerTypeRamadhan,
            operationalHour = filter.operational_hour,
            operationalDays = filter.operational_days,
            types = filter.types,
            lat = filter.lat,
            lng = filter.lng,
            dealerUnit = filter.dealerUnit,
            from = filter.from,
            facilityId = filter.facility
        )

        handleResultAndLoading(
            result = result,
            onSuccess = { dealers ->
                if (dealers != null) {
                    // Reduces each dealer to its id and nickname, and a null nickname becomes
                    // "unknown"; for example, dealer 12 with no nickname yields
                    // SimpleDealerModel(12, "unknown").
                    val simplified = dealers.map { dealer ->
                        SimpleDealerModel(
                            id_dealer = dealer.dealer_id,
                            dealerName = dealer.nickname ?: "unknown"
                        )
                    }
                    _simpleDealers.value = simplified
                    // Stores the list back in UserSession so the next call can emit it from cache;
                    // a null response leaves the old cache untouched.
                    UserSession.instance.setCustomValue(simplified)
                }
            }
        )
    }

    suspend fun getDealerById(id: Int) {
        showLoading()
        val result = repository.fetchDetailDealer(id, UserSession.instance.sessionToken ?: "")
        handleResultAndLoading(
            result = result,
            onSuccess = { if (it != null) _dealerDetail.value = it }
        )
    }

    suspend fun getDealerFilterApply(filter: DealerFilter, page: Int = 0) {
        showLoading()
        // The filter counts as active only if one of these five fields is set; q, serviceId,
        // carId, types, lat/lng and the operational fields do not switch it on.
        _filterActive.value =
            filter.dealerUnit != null ||
                    filter.facility != null ||
                    filter.city != null ||
                    filter.province != null ||
                    filter.dealerTypeRamadhan != null

        val result = repository.fetchDealers(
            page = page,
            lat = filter.lat,
            lng = filter.lng,
            sessionToken = UserSession.instance.sessionToken ?: "",
            userId = profile?.user_id,
            province = filter.province,
            city = filter.city,
            serviceId = filter.serviceId,
            q = filter.q,
            facility = filter.carId,
            dealerTypeRamadhan = filter.dealerTypeRamadhan,
            operationalHour = filter.operational_hour,
            operationalDays = filter.operational_days,
            types = filter.types,
            dealerUnit = filter.dealerUnit,
            from = filter.from,
            facilityId = filter.facility
        )
        handleResultAndLoading(
            result = result,
            onSuccess = {
                _isEmpty.value = it == null || it.isEmpty()
                if (page == 0) {
                    _dealers.value = it
                } else {
                    // Appending: with 20 dealers loaded and page 1 returning 20, dealers becomes
                    // 40; a null page adds nothing.
                    _dealers.value = _dealers.value.orEmpty() + it.orEmpty()
                }
            }
        )
        hideLoading()

    }


    /**
     * No loading indicator is shown before this request, and a null result keeps the previous
     * types.
     */
    suspend fun getDealerType() {
        val result = repository.fetchRamadhanDealerTypes()
        handleResultAndLoading(
            result = result,
            onSuccess = {
                if (it != null) {
                    _dealerTypes.value = it
                }
            }
        )
    }


    /**
     * Same pattern as getDealerType: no loading call first, and a null result keeps the previous
     * provinces.
     */
    suspend fun loadProvince() {
        val result = repository.fetchProvinces()
        handleResultAndLoading(
            result = result,
            onSuccess = {
                if (it != null) {
                    _provinces.value = it
                }
            }
        )
    }

    suspend fun removeFavorite(data: DealerPostFavorite) {
        showLoading()
        runWithToken { token ->
            val modifiedData =
                data.copy(c = JsonHelper.toSaltString(listOf(ModelSalt("dealer_id", "${data.dealer_id}"))))
            // Same salting of c as in addFavorite; on success the message is posted and unFavorite
            // becomes true.
            val result = repository.removeFavorite2(
                token = token,
                data = modifiedData
            )
            handleResultAndHideLoading(
                result = result,
                onSuccess = { _, message ->
                    errorEvent.value = ResultEvent.Message(message)
                    _unFavorite.value = true
                }
            )
        }
    }

    /**
     * Flags are only ever set to true here, so repeated calls accumulate them on the current
     * filterState.
     */
    fun setupFilterView(productName: String?, modelSeries: String?) {
        launch {
            // Matching ignores case; "3s/bc" sets only bc, not s3, and a null or unmatched name
            // leaves the state unchanged.
            val state = when (productName?.lowercase()) {
                "1s" -> filterState.copy(s1 = true)
                "2s" -> filterState.copy(s2 = true)
                "3s" -> filterState.copy(s3 = true)
                "bc" -> filterState.copy(bc = true)
                "3s/bc" -> filterState.copy(bc = true)
                else -> filterState
            }

            filterState = state.let {
                // Example: productName "3S" with modelSeries "pc/lcv" gives s3 = true and pcLcv =
                // true, added to any flags already set.
                when (modelSeries?.uppercase()) {
                    "PC/LCV" -> it.copy(pcLcv = true)
                    "PC/CV/LCV" -> it.copy(pcCvLcv = true)
                    "CV/LCV" -> it.copy(cvLcv = true)
                    else -> it
                }
            }
        }
    }
}
