/*
 * Holds the screen state for tracking an SPK: status titles and status codes kept in two lists
 * aligned by index, plus a confirm-delivery request. Its outcome is published either to result or
 * to errorEvent. confirmDelivery sends the SPK number both raw and inside a salt string built by
 * JsonHelper, using the token that runWithToken supplies. findActiveIndex reads the populated
 * statuses, and sortByDate orders a history list.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import id.co.sellara.mitsubishimotors.features.spktracker.model.History
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKConfrimDeliveryResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKNumberModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.Statu
import id.co.sellara.mitsubishimotors.network.model.ModelSalt

class SpkTrackingViewModel(private val repository: SpkRemoteRepository,
) : SessionViewModel(UserSession.instance.sessionToken, UserSession.instance) {

    private var mutableResult = MutableLiveData<SPKConfrimDeliveryResultModel>()
    val result: LiveData<SPKConfrimDeliveryResultModel> = mutableResult
    val titles = mutableListOf<String>()
    private val statuses = mutableListOf<String>()

    /**
     * Each item is inserted at its own index, so a second call puts the new items in front of the
     * earlier ones. For example, existing [A] plus new [B, C] gives [B, C, A]. Both lists get the
     * same inserts, so they stay aligned. A null list changes nothing.
     */
    fun populateStatuses(listStatu: List<Statu>?) {
        listStatu?.forEachIndexed { index, statu ->
            titles.add(index, statu.title)
            statuses.add(index, statu.status)
        }
    }
    suspend fun confirmDelivery(noSpk: String) {
        showLoading()
        runWithToken { token ->
            val listSalt = arrayListOf(
                ModelSalt(
                    "spk_number",
                    noSpk
                )
            )
            val toJson = JsonHelper.toSaltString(listSalt)
            val params = SPKNumberModel(
                noSpk,
                toJson
            )
            val result = repository.confirmDeliverySpk(token, params)
            // Each ApiResult variant posts exactly one event. postValue lets this run off the main
            // thread.
            when (result) {
                is ApiResult.Success -> {
                    mutableResult.postValue(result.data)
                }
                is ApiResult.ApiFailure -> {
                    errorEvent.postValue(ResultEvent.ErrorResource(result.throwable.toString()))
                }
                is ApiResult.ApiTokenExpired -> {
                    errorEvent.postValue(ResultEvent.ErrorResource("Token Expired"))
                }
                is ApiResult.ApiException -> {
                    errorEvent.postValue(ResultEvent.ErrorException(result.exception.message))
                }
                is ApiResult.ApiError -> {
                    errorEvent.postValue(ResultEvent.ErrorException(result.throwable.message))
                }
            }
            // Runs after whichever branch handled the result.
            hideLoading()
        }
    }

    /**
     * Returns the last position whose status is exactly "active". With no match or an empty list
     * it returns 0, which looks the same as a match at the first position.
     */
    fun findActiveIndex(): Int {
        var index = 0
        statuses.forEachIndexed { i, x ->
            if (x == "active")
                index = i
        }
        return index
    }

    fun sortByDate(histories: List<History>?): List<History>? {
        // Returns a new sorted list, and null stays null.
        return histories?.sortedWith(DateComparator())
    }
}
