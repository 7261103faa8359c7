/*
 * Runs a feed search through FeedsRepository and publishes the results, an empty flag and an
 * ItemDetailFeedsModel copy of them.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemDetailFeedsModel
import id.co.sellara.mitsubishimotors.features.feednews.model.SearchModel

class SearchViewModel(
    private val repository: FeedsRepository
) : ViewModelBase() {

    private val mutableSearchResults = MutableLiveData<List<SearchModel>>()
    val searchResults: LiveData<List<SearchModel>> = mutableSearchResults

    private val mutableIsEmpty = MutableLiveData<Boolean>()
    val isEmpty: LiveData<Boolean> = mutableIsEmpty

    /**
     * Reading it before a first non-null result throws UninitializedPropertyAccessException.
     */
    lateinit var listData: List<ItemDetailFeedsModel>

    suspend fun onSearch(keyWord:String) {
        showLoading()
        handleResultAndLoading(
            repository.search(keyword = keyWord),
            SearchResultsConsumer()
        )
        hideLoading()
    }

    inner class SearchResultsConsumer : (List<SearchModel>?) -> Unit {
        override fun invoke(results: List<SearchModel>?) {

            // Set before the null check, so a null result still reports empty while searchResults
            // keeps its previous list.
            mutableIsEmpty.value = results.isNullOrEmpty()

            results?.let {

                // Each SearchModel maps field by field, data_id to id, image to photo and created
                // to date, with photos always null.
                listData = it.map {
                    ItemDetailFeedsModel(
                        id = it.data_id,
                        photo = it.image,
                        photos = null,
                        title = it.title,
                        date = it.created,
                        description = it.description,
                        category =it.category
                    )
                }

                mutableSearchResults.value = it
            }

        }
    }
}
