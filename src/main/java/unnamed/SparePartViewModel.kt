/*
 * Loads spare-part screen data from the repository and publishes it through LiveData. getSparePart
 * fetches the first page, stores its filter and sets emptyState and isOffline. getMoreSparePart
 * reuses that filter with a new offset and posts to a separate list. Categories and
 * recommendations are plain lists that loadAll refills one after another.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.sparepart.model.FilterCategoryModel
import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartFilter
import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartModel
import kotlinx.coroutines.launch

class SparePartViewModel(private val repository: SparePartRepository) : BaseViewModel() {
    /**
     * Setting a count emits a one-shot loaded event: 3 emits true and 0 emits false; categoryCount
     * below works the same way.
     */
    var sparePartCount = 0
        set(value) {
            field = value
            _sparePartLoaded.value = value > 0
        }
    var categoryCount = 0
        set(value) {
            field = value
            _categoryLoaded.value = value > 0
        }

    val sparePartList = MutableLiveData<List<SparePartModel.Data>?>()
    val moreSparePartList = MutableLiveData<List<SparePartModel.Data>?>()
    private val _emptyState = MutableLiveData<Boolean>()
    val emptyState: LiveData<Boolean> = _emptyState
    /** True while the last list request could not be made for lack of a connection (the screen's offline state). */
    private val _isOffline = MutableLiveData<Boolean>()
    val isOffline: LiveData<Boolean> = _isOffline
    /**
     * Last filter given to getSparePart; it stays the default until that first call.
     */
    private var filter: SparePartFilter = SparePartFilter()

    /**
     * Filled in place rather than published; a null result leaves the previous contents untouched.
     */
    val categories = mutableListOf<FilterCategoryModel>()
    val recommendations = mutableListOf<FilterCategoryModel>()

    private val _categoryLoaded = SingleLiveEvent<Boolean>()
    val categoryLoaded: LiveData<Boolean> = _categoryLoaded
    private val _sparePartLoaded = SingleLiveEvent<Boolean>()
    val sparePartLoaded: LiveData<Boolean> = _sparePartLoaded

    suspend fun getCategory() {
        handleResultAndLoading(repository.getFilterCategories()) {
            if (it != null) {
                categories.clear()
                categories.addAll(it)
            }
        }
    }

    /**
     * Pages in a new coroutine with the stored filter, swapping in only the given offset; a null
     * result posts nothing.
     */
    fun getMoreSparePart(offset: Int) {
        launch {
            // sort type is taken from the stored filter
            handleResultAndLoading(
                repository.getSpareParts(
                    filter.limit, offset, filter.filterType,
                    filter.filterType, filter.q, filter.recom,
                    filter.sortType
                )
            ) {
                if (it != null) {
                    moreSparePartList.value = it
                }
            }
        }
    }

    suspend fun getRecomendation() {
        handleResultAndLoading(repository.getRecommendations()) {
            it?.let { listBanner ->
                recommendations.clear()
                recommendations.addAll(listBanner)
            }
        }
    }

    suspend fun getSparePart(filter: SparePartFilter) {
        showLoading()
        this.filter = filter
        val result = repository.getSpareParts(
                filter.limit,
                filter.offset,
                filter.filterType,
                filter.filterType,
                filter.q,
                filter.recom,
                filter.sortType
            )
        // Set for every result, so a successful or otherwise failed request clears the offline
        // state.
        _isOffline.value = result is ApiResult.ApiException2
        handleResultAndLoading(
            result
        ) {
            // emptyState follows the returned list, so an empty list sets it true; a null list
            // changes neither emptyState nor sparePartList.
            it?.let { listData ->
                _emptyState.value = listData.isEmpty()
                sparePartList.value = listData
            }
        }
        hideLoading()
    }

    suspend fun loadAll() {
        getCategory()
        getRecomendation()
    }

    /**
     * Lets a caller recompute emptyState from an item count: 0 gives true and 5 gives false.
     */
    fun setEmptyState(size: Int) {
        _emptyState.value = size == 0
    }
}
