/*
 * The view model behind the order-number search screen. It searches for an order number, cancels
 * an order or its details, and loads the order history, all through the repository inside
 * runWithToken. A successful search and every cancel end by calling loadHistory. Only a successful
 * history call fills searchResults. Failures are posted to errorEvent and read through
 * resultEvent, and showLoading and hideLoading surround each call.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import unnamed.ResultEvent.ErrorMessage
import unnamed.ResultEvent.ErrorResource
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKNumberModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackerSearchResultModel
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

class SPKSearchViewModel(private val repository: SpkRemoteRepository) :
    SessionViewModel(UserSession.instance.sessionToken, UserSession.instance) {

    /**
     * Only loadHistory posts here, replacing the whole list on each successful history call.
     */
    private var mutableSearchResults = MutableLiveData<List<SPKTrackerSearchResultModel>>()
    val searchResults: LiveData<List<SPKTrackerSearchResultModel>> = mutableSearchResults

    /** The loading state that showLoading and hideLoading set, under the name the search screen reads. */
    val isLoading: LiveData<Boolean> get() = loadingStateData

    /**
     * The search path wraps every failure in ErrorResource. The history path uses ErrorMessage for
     * exceptions and errors.
     */
    val resultEvent: LiveData<ResultEvent> get() = errorEventData

    /**
     * The search reply is never stored. A success only triggers a history reload, so the list
     * always shows history.
     */
    suspend fun searchSPK(spkNumber: String) {
        showLoading()
        runWithToken {
            // The salt is built from one pair, "spk_number" and the number. It is sent as field c
            // beside the number itself.
            val salt: String =
                ArrayUtils.toArrayList(ModelSalt("spk_number", spkNumber)).toSaltString()
            val searchResult = repository.searchSpk(
                it,
                SPKNumberModel(spk_number = spkNumber, c = salt)
            )

            when (searchResult) {
                is ApiResult.Success -> loadHistory()
                is ApiResult.ApiFailure -> errorEvent.postValue(ErrorResource(searchResult.error.toString()))
                is ApiResult.ApiTokenExpired -> errorEvent.postValue(ErrorResource("Token Expired"))
                is ApiResult.ApiException -> errorEvent.postValue(ErrorResource(searchResult.exception.message))
                is ApiResult.ApiError -> errorEvent.postValue(ErrorResource(searchResult.throwable.message))
            }

            hideLoading()
        }
    }

    /**
     * History is reloaded whether the cancel succeeds or fails. The onError lambda ignores both of
     * its arguments and posts no event itself.
     */
    suspend fun cancelSPK(spkNumber: String) {
        showLoading()

        runWithToken {
            val cancelResult = repository.cancelSpk(it, spkNumber)

            handleResult(
                cancelResult,
                onSuccess = {
                    loadHistory()
                },
                onError = { _, _ ->
                    loadHistory()
                }
            )

            hideLoading()

        }
    }

    /**
     * Same flow as cancelSPK, but through cancelSpkDetail.
     */
    suspend fun cancelSPKDetails(spkNumber: String) {
        showLoading()

        runWithToken {
            val cancelResult = repository.cancelSpkDetail(it, spkNumber)

            handleResult(
                cancelResult,
                onSuccess = {
                    loadHistory()
                },
                onError = { _, _ ->
                    loadHistory()
                }
            )

            hideLoading()
        }
    }

    /**
     * This is not a suspend function. launch returns at once, so a caller's hideLoading can run
     * before the history arrives.
     */
    fun loadHistory() {
        launch {
            showLoading()

            runWithToken {
                val searchResult = repository.spkHistory(it)

                when (searchResult) {
                    is ApiResult.Success -> {
                        // postValue lets the list be set from a background thread.
                        mutableSearchResults.postValue(searchResult.data)
                    }
                    is ApiResult.ApiFailure -> errorEvent.postValue(ErrorResource(searchResult.error.toString()))
                    is ApiResult.ApiTokenExpired -> errorEvent.postValue(ErrorResource("Token Expired"))
                    is ApiResult.ApiException -> errorEvent.postValue(ErrorMessage(searchResult.exception.message))
                    is ApiResult.ApiError -> errorEvent.postValue(ErrorMessage(searchResult.throwable.message))
                }

                hideLoading()
            }
        }
    }

}
